/*
 * Orders room occupants for display using current presence from the PresenceTracker: available
 * first, then away, then do-not-disturb, then offline or any other state. Occupants with the same
 * presence are sorted by name, ignoring case. A null left user sorts first; otherwise a null right
 * user sorts last.
 */
package com.renrivik.model;

import com.renrivik.services.PresenceTracker;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class OccupantComparator implements Comparator<User> {
    PresenceTracker presenceTracker;

    public OccupantComparator(final PresenceTracker pt) {
        presenceTracker = pt;
    }

    @Override
    public int compare(User userL, User userR) {
        if (userL == null) {
            return -1;
        }

        if (userR == null) {
            return 1;
        }

        // sort by type (available, away, dnd, offline)
        UserStatus occupantAStatus = presenceTracker.getUserStatus(userL.id);
        UserStatus occupantBStatus = presenceTracker.getUserStatus(userR.id);

        int aScore = getPresenceSortScore(occupantAStatus);
        int bScore = getPresenceSortScore(occupantBStatus);

        // then alphabetically if they are the same status type
        if (aScore == bScore) {
            String occupantANick = StringUtils.defaultString(userL.name);
            String occupantBNick = StringUtils.defaultString(userR.name);

            return occupantANick.compareToIgnoreCase(occupantBNick);
        } else {
            // A lower score sorts earlier. For example, away (1) against available (0) returns 1,
            // placing the away user after the available one.
            return aScore >= bScore ? 1 : -1;
        }
    }

    /**
     * Unknown status types share the offline score of 3, so they sort alongside offline users.
     */
    private static int getPresenceSortScore(final UserStatus occupantStatus) {
        int presenceSortScore;

        switch (occupantStatus.getStatusType()) {
            case OFFLINE:
                presenceSortScore = 3;
                break;
            case AVAILABLE:
                presenceSortScore = 0;
                break;
            case AWAY:
                presenceSortScore = 1;
                break;
            case DND:
                presenceSortScore = 2;
                break;
            default:
                presenceSortScore = 3;
                break;
        }

        return presenceSortScore;
    }
}
