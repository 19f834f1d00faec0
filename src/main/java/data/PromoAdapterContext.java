package data;

public final class PromoAdapterContext {
}
