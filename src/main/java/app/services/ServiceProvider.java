package app.services;

public interface ServiceProvider {
}
