package app.visit;

/**
 * Marks the visit repository as the object that the customer promotion list works with; it asks
 * for no members.
 */
public interface CustomerPromotionListActivity2 {
}
