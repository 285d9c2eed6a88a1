/*
 * Abstract image view that carries an optional interaction listener; the interaction runnables
 * read it and skip their work when it is null.
 */
package app.vast.ad;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class InteractiveImageView extends AppCompatImageView {

    public VastView.InteractionListener interactionListener;

    public InteractiveImageView(Context context) {
        super(context);
    }

    public void setInteractionListener(VastView.InteractionListener listener) {
        this.interactionListener = listener;
    }
}
