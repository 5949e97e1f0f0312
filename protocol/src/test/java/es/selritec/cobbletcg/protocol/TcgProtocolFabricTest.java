/*
 * Covers TcgProtocolFabric: the four server-to-client and two client-to-server payload types are
 * registered with their codecs, each only in its own direction, and a second call to register or
 * onInitialize registers nothing again (the registry throws on a duplicate type).
 */
package es.selritec.cobbletcg.protocol;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import es.selritec.cobbletcg.protocol.fabric.TcgProtocolFabric;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import org.junit.jupiter.api.Test;

class TcgProtocolFabricTest {

    @Test
    void registersEachTypeOnceInItsDirection() {
        TcgProtocolFabric.register();
        TcgProtocolFabric.register();
        new TcgProtocolFabric().onInitialize();

        var s2c = PayloadTypeRegistry.playS2C();
        var c2s = PayloadTypeRegistry.playC2S();
        assertSame(ViewCardPayload.CODEC, s2c.codec(ViewCardPayload.TYPE.id()));
        assertSame(OpenPackPayload.CODEC, s2c.codec(OpenPackPayload.TYPE.id()));
        assertSame(ClientTextsPayload.CODEC, s2c.codec(ClientTextsPayload.TYPE.id()));
        assertSame(TableStatePayload.CODEC, s2c.codec(TableStatePayload.TYPE.id()));
        assertSame(PackRevealPayload.CODEC, c2s.codec(PackRevealPayload.TYPE.id()));
        assertSame(TableActionPayload.CODEC, c2s.codec(TableActionPayload.TYPE.id()));
        assertNull(c2s.codec(TableStatePayload.TYPE.id()));
        assertNull(s2c.codec(TableActionPayload.TYPE.id()));
    }
}
