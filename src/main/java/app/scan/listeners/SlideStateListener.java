/*
 * Tracks swipe state for one row of the create history list, bound to that row's holder and
 * entity. When the row opens, it records the row's slide layout in the adapter's slideOpenViews
 * map under the entity id. On every state change it hides the more icon while the row is open and
 * shows it when closed.
 */
package app.scan.listeners;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.d.lib.slidelayout.SlideLayout;

import java.util.Map;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.db.entity.CreateEntity;
import qrcode.reader.ui.main.CreateHistoryAdapter;

public final class SlideStateListener implements SlideLayout.OnStateChangeListener {
    public final CreateHistoryAdapter adapter;
    public final BaseViewHolder holder;
    public final CreateEntity entity;

    public SlideStateListener(CreateHistoryAdapter adapter, BaseViewHolder holder, CreateEntity entity) {
        this.adapter = adapter;
        this.holder = holder;
        this.entity = entity;
    }

    @Override
    public void onStateChanged(SlideLayout slideLayout, boolean isOpen) {
        if (isOpen) {
            Map openViews = this.adapter.slideOpenViews;
            Integer id = this.entity.id;
            View itemView = this.holder.itemView;
            SlideLayout itemSlideLayout = (SlideLayout) itemView.findViewById(R.id.slideLayout);
            // put replaces any layout stored earlier under the same id.
            openViews.put(id, itemSlideLayout);
        }

        View itemView = this.holder.itemView;
        ImageView moreView = (ImageView) itemView.findViewById(R.id.ivMore);
        moreView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
    }
}
