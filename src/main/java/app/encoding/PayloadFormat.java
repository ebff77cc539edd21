package app.encoding;

/**
 * Names a payload encoding ("json", "proto"); two formats are equal when their names are.
 */
public final class PayloadFormat {
    public final String name;

    public PayloadFormat(String name) {
        // Rejecting null lets equals and hashCode dereference name without a check.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PayloadFormat)) {
            return false;
        }
        return name.equals(((PayloadFormat) obj).name);
    }

    @Override
    public int hashCode() {
        // This agrees with equals, which compares only name; the XOR shifts every hash alike.
        return name.hashCode() ^ 1000003;
    }
}
