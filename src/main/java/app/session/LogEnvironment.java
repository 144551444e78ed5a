/*
 * Log environments, each with a fixed integer that getNumber returns for protobuf encoding through
 * ProtoEnum.
 */
package app.session;

import com.google.firebase.encoders.proto.ProtoEnum;

public enum LogEnvironment implements ProtoEnum {
    LOG_ENVIRONMENT_UNKNOWN(0),
    LOG_ENVIRONMENT_AUTOPUSH(1),
    LOG_ENVIRONMENT_STAGING(2),
    LOG_ENVIRONMENT_PROD(3);

    private final int number;

    private LogEnvironment(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }
}
