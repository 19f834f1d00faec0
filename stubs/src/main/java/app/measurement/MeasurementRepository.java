package app.measurement;

/*
 * Stand-in for a part of the Google measurement service (play-services-measurement, which no
 * served jar has) that the shrinker merged into the app under this name; only what the app calls. One of the service's parts; the app only hands it on.
 */
public class MeasurementRepository {
}
