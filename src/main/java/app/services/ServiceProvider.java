package app.services;

/**
 * A service that ServiceLocator hands out by its type.
 */
public interface ServiceProvider {
}
