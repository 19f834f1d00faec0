// Stand-in for the fill style value of a map element that the shrinker merged into the app
// (events.ElementChangeListener passes it on); Google Maps is not served, and no code reads it.
package app.progress;

public final class FillStyle {
}
