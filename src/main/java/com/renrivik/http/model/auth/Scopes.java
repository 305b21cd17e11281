/*
 * Collects OAuth permission scopes through a Builder and renders them as one space-separated
 * string; both Builder and Scopes keep a HashSet, so a scope added twice appears once.
 */
package com.renrivik.http.model.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Scopes {

    private Set<Scope> scopes;

    private Scopes(Set<Scope> scopes) {
        // Copied into a new set, so later Builder calls do not change an already built Scopes.
        this.scopes = new HashSet<>(scopes);
    }

    public static Builder with(Scope... scopes) {
        ArrayList<Scope> scopeList = new ArrayList<>(Arrays.asList(scopes));
        return new Builder().with(scopeList);
    }

    public String getScopesString() {
        StringBuilder sb = new StringBuilder();
        String delim = "";
        // The delimiter is empty before the first name and a space after it, so two scopes give "a
        // b" with no trailing space and an empty set gives an empty string; order follows HashSet
        // iteration, not the order given.
        for (Scope scope : scopes) {
            sb.append(delim).append(scope.getName());
            delim = " ";
        }
        return sb.toString();
    }

    public static class Builder {
        private Set<Scope> scopes = new HashSet<>();

        /**
         * Adds to any scopes already collected, so repeated calls accumulate.
         */
        public Builder with(Collection<Scope> scopes) {
            if (scopes == null) {
                throw new IllegalArgumentException("scopes cannot be null");
            }
            this.scopes.addAll(scopes);
            return this;
        }

        public Scopes build() {
            return new Scopes(scopes);
        }
    }

    public enum Scope {
        ADMIN_GROUP ("admin_group"),
        ADMIN_ROOM ("admin_room"),
        MANAGE_ROOMS ("manage_rooms"),
        SEND_NOTIFICATION ("send_notification"),
        SEND_MESSAGE("send_message"),
        VIEW_GROUP ("view_group"),
        VIEW_MESSAGES ("view_messages"),
        VIEW_ROOM ("view_room");

        private String name;
        Scope(String name) {
            this.name = name;
        }
        public String getName() {
            return this.name;
        }
    }
}
