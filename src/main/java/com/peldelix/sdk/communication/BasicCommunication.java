package com.peldelix.sdk.communication;

/**
 * Communication whose method can be set from outside the package.
 */
public class BasicCommunication extends Communication {

    public BasicCommunication(String url) {
        super(url);
    }

    @Override
    public void setMethod(Method method) {
        super.setMethod(method);
    }

}
