/*
 * Converts user records between the stored UserData form and the User model, and builds UserData
 * from a ChangedUser received over HTTP. Each converter returns null for null input; the two Func1
 * constants wrap fromData so RxJava map operators can convert single records or whole lists.
 */
package com.renrivik.model;

import com.renrivik.hipstor.model.UserData;
import com.renrivik.http.model.ChangedUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Func1;

public class UserDataMapper {

    private UserDataMapper() {
        // force static usage
    }

    public static User fromData(UserData data) {
        if (data == null) {
            return null;
        }

        // The stored name fills both name and displayName, so a User built here always has equal
        // name and displayName.
        return User.newBuilder()
                .id(data.getId())
                .jid(data.getJid())
                .name(data.getName())
                .displayName(data.getName())
                .normalizedDisplayName(data.getNormalizedDisplayName())
                .mentionName(data.getMentionName())
                .email(data.getEmail())
                .photoUrl(data.getPhotoUrl())
                .timezone(data.getTimezone())
                .title(data.getTitle())
                .version(data.getVersion())
                .build();
    }

    public static final Func1<? super UserData, User> MAP_FROM_DATA = new Func1<UserData, User>() {
        @Override
        public User call(UserData userData) {
            return fromData(userData);
        }
    };

    /**
     * Keeps input order and size; a null element becomes a null User via fromData, while the list
     * itself must be non-null because size() is called on it.
     */
    public static final Func1<? super List<UserData>, List<User>> MAP_FROM_DATA_LIST =
            new Func1<List<UserData>, List<User>>() {
                @Override
                public List<User> call(List<UserData> usersData) {
                    List<User> result = new ArrayList<>(usersData.size());

                    for (UserData userData : usersData) {
                        result.add(fromData(userData));
                    }

                    return result;
                }
            };

    public static UserData toData(User user) {
        if (user == null) {
            return null;
        }

        // No display name is copied; only name and normalizedDisplayName carry over, so a
        // displayName that differs from name is dropped.
        return UserData.newBuilder()
                .id(user.id)
                .jid(user.jid)
                .name(user.name)
                .normalizedDisplayName(user.normalizedDisplayName)
                .mentionName(user.mentionName)
                .email(user.email)
                .photoUrl(user.photoUrl)
                .timezone(user.timezone)
                .title(user.title)
                .version(user.version)
                .build();
    }

    public static UserData toData(ChangedUser user) {
        if (user == null) {
            return null;
        }

        // normalizedDisplayName is derived here instead of read: stripAccents turns "José" into
        // "Jose", and a null name stays null.
        return UserData.newBuilder()
                .id(user.id)
                .jid(user.jid)
                .name(user.name)
                .normalizedDisplayName(StringUtils.stripAccents(user.name))
                .mentionName(user.mentionName)
                .email(user.email)
                .photoUrl(user.photoURL)
                .timezone(user.timezone)
                .title(user.title)
                .version(user.version)
                .build();
    }
}
