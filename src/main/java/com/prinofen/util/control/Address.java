package com.prinofen.util.control;

/**
* This is a base class for the address definitions.
*/
public abstract class Address {
    private int quantity;
    private int hashCode;

    protected Address(int quantity, int hashCode) {
        this.quantity = quantity;
        this.hashCode = hashCode;

        // Quantity must be positive. The check runs after assignment, but the constructor throws,
        // so the object is never handed out.
        if (quantity <= 0) throw new IllegalArgumentException();
    }

    /**
     * Equality uses only the stored hash code and quantity.
     */
    public final boolean equals(Address a) {
        return hashCode == a.hashCode && quantity == a.quantity;
    }

    public boolean equals(Object o) {
        try {
            return equals((Address)o);
        }
        catch (ClassCastException e) {
            return false;
        }
    }

    public final int getQuantity() {
        return quantity;
    }

    public int hashCode() {
        return hashCode;
    }

    /**
     * This method returns data types which are supported by this
     * address.
     */
    public short[] getCompatibleDataTypes(boolean signed) {
        // By default only data type 0 is supported, whatever the signedness.
        return new short[] {0};
    }
}
