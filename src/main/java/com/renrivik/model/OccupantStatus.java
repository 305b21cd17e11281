/*
 * Immutable record of one occupant's id and presence flag. Equality and hashing use the id alone,
 * so statuses for the same occupant match in sets and maps whatever their presence.
 */
package com.renrivik.model;

public class OccupantStatus {

    private final int occupantId;
    private final boolean isPresent;

    public OccupantStatus(final int occupantId, final boolean isPresent) {
        this.occupantId = occupantId;
        this.isPresent = isPresent;
    }

    public int getOccupantId() {
        return occupantId;
    }

    public boolean isPresent() {
        return isPresent;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final OccupantStatus that = (OccupantStatus) o;

        // Presence is left out here, so id 5 present and id 5 absent are equal; a HashSet holding
        // one of them keeps it when the other is added.
        if (occupantId != that.occupantId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes on the id only, matching equals, so equal objects always share a hash.
        return occupantId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OccupantStatus{");
        sb.append("occupantId=").append(occupantId);
        sb.append(", isPresent=").append(isPresent);
        sb.append('}');
        return sb.toString();
    }
}
