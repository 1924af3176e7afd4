package unnamed;

/**
 * The product whose firmware is stored, by its name.
 */
public class OtaProduct {
    private final String name;

    public OtaProduct(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
