package app.repository.room;

/**
 * Has no fields or behaviour; instances carry no state.
 */
public final class RepositoryHolder {
    public RepositoryHolder() {
    }
}
