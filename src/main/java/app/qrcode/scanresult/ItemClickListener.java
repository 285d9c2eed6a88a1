/*
 * Handles taps on the product link list. It looks up the tapped LinkModel in the activity's link
 * adapter, takes its link type and opens a matching web address through the activity's openUrl.
 * Most addresses are a search URL with the scanned content appended after being percent-encoded by
 * Uri.encode. Some bases come from BarcodeHelper using the activity's country code and others are
 * fixed. The link type with ordinal 0 opens the base URL given at construction instead of a
 * search.
 */
package app.qrcode.scanresult;

import android.net.Uri;
import android.view.View;

import app.scan.util.BarcodeHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import qrcode.reader.repository.model.LinkModel;
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity;

public final class ItemClickListener implements OnItemClickListener {
    public final OpenFoodFactsDetailActivity activity;
    /**
     * Address opened for the link type with ordinal 0; the caller sets it once and it never
     * changes.
     */
    public final String baseUrl;

    public ItemClickListener(OpenFoodFactsDetailActivity openFoodFactsDetailActivity, String str) {
        this.activity = openFoodFactsDetailActivity;
        this.baseUrl = str;
    }

    @Override // com.chad.library.adapter.base.listener.OnItemClickListener
    public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
        LinkModel.LinkType linkType;
        BaseQuickAdapter<LinkModel, ?> baseQuickAdapter2 = this.activity.linkAdapter;
        LinkModel linkModel = null;
        // A null adapter or a null item at the position leaves linkType null, so the tap is
        // ignored; an index outside the data list still throws from List.get.
        List<LinkModel> data = baseQuickAdapter2 != null ? baseQuickAdapter2.getData() : null;
        if (!(data == null || (linkModel = data.get(i)) == null)) {
            linkType = linkModel.getName();
        } else {
            linkType = null;
        }
        if (linkType != null) {
            // The cases follow the declaration order of LinkModel.LinkType, so adding or
            // reordering constants there changes which URL each tap opens; unmatched ordinals do
            // nothing.
            switch (linkType.ordinal()) {
                case 0:
                    this.activity.openUrl(this.baseUrl);
                    return;
                case 1:
                    // For example, scanned content "123 456" is encoded to "123%20456" and
                    // appended after the country-specific base returned by getSearchUrl.
                    this.activity.openUrl(BarcodeHelper.INSTANCE.getSearchUrl(this.activity.countryCode, "googleShopping") + "/search?tbm=shop&q=" + Uri.encode(this.activity.scanContent));
                    return;
                case 2:
                    this.activity.openUrl(BarcodeHelper.INSTANCE.getSearchUrl(this.activity.countryCode, "amazon") + "/s?k=" + Uri.encode(this.activity.scanContent));
                    return;
                case 3:
                    this.activity.openUrl(BarcodeHelper.INSTANCE.getSearchUrl(this.activity.countryCode, "eBay") + "/sch/i.html?_nkw=" + Uri.encode(this.activity.scanContent));
                    return;
                case 4:
                    this.activity.openUrl("https://www.walmart.com/search/?query=" + Uri.encode(this.activity.scanContent));
                    return;
                case 5:
                    this.activity.openUrl("https://www.bestbuy.com/site/searchpage.jsp?st=" + Uri.encode(this.activity.scanContent));
                    return;
                case 6:
                    this.activity.openUrl("https://www.target.com/s?searchTerm=" + Uri.encode(this.activity.scanContent));
                    return;
                case 7:
                    this.activity.openUrl("https://www.homedepot.com/s/" + Uri.encode(this.activity.scanContent));
                    return;
                case 8:
                    this.activity.openUrl(BarcodeHelper.INSTANCE.getSearchUrl(this.activity.countryCode, "openFood") + "/product/" + Uri.encode(this.activity.scanContent));
                    return;
                case 9:
                    this.activity.openUrl("https://search.yahoo.co.jp/search?p=" + Uri.encode(this.activity.scanContent));
                    return;
                case 10:
                    this.activity.openUrl("https://search.rakuten.co.jp/search/mall/" + Uri.encode(this.activity.scanContent));
                    return;
                default:
                    return;
            }
        }
    }
}
