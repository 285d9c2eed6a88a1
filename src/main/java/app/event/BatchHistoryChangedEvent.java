package app.event;

/**
 * Posted on the event bus when a product page has updated the batch history; it carries no state.
 */
public final class BatchHistoryChangedEvent {
    public BatchHistoryChangedEvent() {
    }
}
