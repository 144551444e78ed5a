package app.encoding;

import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;

/**
 * Builds the Protobuf annotation that gives an encoded field its tag.
 */
final class ProtoTagBuilder {
    private final AtProtobuf protobuf = new AtProtobuf();

    /**
     * The tag set here is the one build() puts in the annotation.
     */
    void setTag(int tag) {
        protobuf.tag(tag);
    }

    Protobuf build() {
        return protobuf.build();
    }
}
