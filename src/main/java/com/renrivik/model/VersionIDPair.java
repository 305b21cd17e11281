/*
 * Pairs a numeric id with a version string taken from a User or a Room, and orders pairs by
 * ascending id.
 */
package com.renrivik.model;

public class VersionIDPair implements Comparable<VersionIDPair>
{
    public String version;

    public int id;

    public VersionIDPair(int id, String version)
    {
        this.version = version;
        this.id = id;
    }

    public VersionIDPair(User user)
    {
        this.version = user.version;
        this.id = Integer.valueOf(user.getId());
    }

    public VersionIDPair(Room room)
    {
        this.version = room.version;
        this.id = Integer.valueOf(room.id);
    }

    @Override
    public int compareTo(VersionIDPair another)
    {
        // The result is negative, zero or positive as this id is below, equal to or above the
        // other's; for example, ids 3 and 7 give -4.
        return this.id - another.id;
    }

    @Override
    public String toString()
    {
        return String.format("%d:%s", id, version);
    }
}
