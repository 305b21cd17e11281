/*
 * Device registration IQ in the renrivik device namespace. It always declares type="android" and
 * adds device_id and registration_id children only for values that are non-null.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;

public class DeviceIQ extends IQ {
    public static final String ELEMENT_NAME = "query";
    public static final String NAMESPACE = "http://renrivik.com/protocol/device";
    private final String deviceId;
    private final String registrationId;

    public DeviceIQ(){
        // The no-argument form leaves both fields null, which serializes to a self-closing query
        // element.
        this(null,null);
    }

    public DeviceIQ(String deviceId, String registrationId) {
        this.deviceId = deviceId;
        this.registrationId = registrationId;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder res = new StringBuilder()
                .append("<").append(ELEMENT_NAME)
                .append(" xmlns=\"").append(NAMESPACE)
                .append("\" type=\"android\"");
        // Example: deviceId "d1" with a null registrationId gives the opening query tag with
        // type="android", then <device_id>d1</device_id>, then </query>.
        if(deviceId != null || registrationId != null) {
            res.append(">");
            if(deviceId != null) {
                res.append("<device_id>").append(deviceId).append("</device_id>");
            }
            if(registrationId != null) {
                res.append("<registration_id>").append(registrationId).append("</registration_id>");
            }
            res.append("</").append(ELEMENT_NAME).append(">");
        } else {
            res.append("/>");
        }

        return res.toString();
    }
}
