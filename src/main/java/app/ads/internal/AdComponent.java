package app.ads.internal;

/**
 * Common interface of ad components.
 */
public interface AdComponent {

}
