package app.vast.ad;

/**
 * A Runnable that simply fires an onInteraction call
 * on the view's interaction listener.
 */
public class InteractionListenerRunnable implements Runnable {

    public final InteractiveImageView view;

    public InteractionListenerRunnable(InteractiveImageView wrapper) {
        view = wrapper;
    }

    @Override
    public void run() {
        VastView.InteractionListener listener = view.interactionListener;
        // Fires only when a listener is set. That listener must be an AdapterInteractionListener,
        // or the cast throws.
        if (listener != null) {
            ((InterstitialAdapterHolder.ViewCallbacks.AdapterInteractionListener) listener).onInteraction();
        }
    }
}
