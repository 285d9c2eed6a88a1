/*
 * Reacts to the product lookup result for the detail screen. On success it marks the activity as
 * loaded, caches the product under the scanned content in LocalConfig and hides the top progress
 * bar. It then reveals the product sections and hands the product to showProduct. Loading and
 * error results change nothing here.
 */
package app.qrcode.scanresult;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import app.network.Result2;

import java.util.Objects;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.repository.model.ProductModel;
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity;
import qrcode.reader.views.create.CustomTitleTextView;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientLinearLayout;

public final class StateObserver implements Observer<Result2<? extends ProductModel>> {
    public final OpenFoodFactsDetailActivity activity;

    public StateObserver(OpenFoodFactsDetailActivity openFoodFactsDetailActivity) {
        this.activity = openFoodFactsDetailActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Result2<? extends ProductModel> result2) {
        Result2<? extends ProductModel> result22 = result2;
        if (result22 instanceof Result2.Success) {
            OpenFoodFactsDetailActivity openFoodFactsDetailActivity = this.activity;
            // hasLoaded is set first; ValueObserver reads it to decide whether the first-use hint
            // dialog may show.
            openFoodFactsDetailActivity.hasLoaded = true;
            LocalConfig localConfig = LocalConfig.instance;
            String str = openFoodFactsDetailActivity.scanContent;
            Result2.Success success = (Result2.Success) result22;
            // The product is stored keyed by the scanned content, and because this happens before
            // any view is touched, the cache is written even if a later view lookup throws.
            localConfig.saveProduct(str, (ProductModel) success.getData());
            ProgressBar progressBar = (ProgressBar) this.activity.findCachedView(R.id.progressTopView);
            progressBar.setVisibility(View.GONE);
            // The product card is laid out again and shown only when isProduct is Boolean.TRUE;
            // null or false skips it, while the sections below are shown for any success.
            if (Objects.equals(this.activity.isProduct, Boolean.TRUE)) {
                this.activity.relayoutViews();
                GradientConstraintLayout gradientConstraintLayout = (GradientConstraintLayout) this.activity.findCachedView(R.id.clProduct);
                gradientConstraintLayout.setVisibility(View.VISIBLE);
            }
            GradientLinearLayout gradientLinearLayout = (GradientLinearLayout) this.activity.findCachedView(R.id.clProcessingPlaces);
            gradientLinearLayout.setVisibility(View.VISIBLE);
            GradientConstraintLayout gradientConstraintLayout2 = (GradientConstraintLayout) this.activity.findCachedView(R.id.clNovaScore);
            gradientConstraintLayout2.setVisibility(View.VISIBLE);
            CustomTitleTextView customTitleTextView = (CustomTitleTextView) this.activity.findCachedView(R.id.tvIngredients);
            customTitleTextView.setVisibility(View.VISIBLE);
            GradientLinearLayout gradientLinearLayout2 = (GradientLinearLayout) this.activity.findCachedView(R.id.clAllergens);
            gradientLinearLayout2.setVisibility(View.VISIBLE);
            // The findCachedView results are used without null checks, so each of these ids must
            // exist in the activity's layout or a NullPointerException is thrown.
            View findViewCached = this.activity.findCachedView(R.id.clNutrientLevels);
            findViewCached.setVisibility(View.VISIBLE);
            GradientLinearLayout gradientLinearLayout3 = (GradientLinearLayout) this.activity.findCachedView(R.id.clIngredientsAnalysis);
            gradientLinearLayout3.setVisibility(View.VISIBLE);
            // showProduct runs last, after every section is visible, and receives the same data
            // that was cached above.
            this.activity.showProduct((ProductModel) success.getData());
        } else if (!(result22 instanceof Result2.Loading)) {
            boolean isError = result22 instanceof Result2.Error;
        }
    }
}
