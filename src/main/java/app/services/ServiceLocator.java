package app.services;

public final class ServiceLocator {
}
