package org.igniterealtime.jbosh;

final class AttrRestartLogic extends AbstractAttr<Boolean> {

    protected AttrRestartLogic(Boolean value) {
        super(value);
    }

    /**
     * Creates a new instance by converting the provided String value to
     * a Boolean.
     * 
     * @param value string to use for parsing
     * @throws BOSHException on error
     */
    static AttrRestartLogic createFromString(String value)
            throws BOSHException {
        // An absent attribute means false. Any string other than "true", ignoring case, also
        // yields false.
        if (value == null) {
            return new AttrRestartLogic(Boolean.FALSE);
        }
        return new AttrRestartLogic(Boolean.valueOf(value));
    }
}
