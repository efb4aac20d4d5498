package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.base.EnvironmentState;
import app.base.RemoteConfig;
import app.base.ThreatResponder;
import app.integrity2.DeviceCheck;
import app.overlay.OverlayDetector;
import app.strmatch.EncodedStringMatcher;

import org.junit.Test;

public class StringDecoderTest {

    @Test
    public void hiddenTextsStayInTheFormTheCodeHoldsThem() {
        // These checks expect decrypt and xor to hand back the same hex text they are given, for
        // String and byte[] input alike, so a decoded constant compares equal to its held form.
        String hidden = "8E00E8D927";
        assertEquals(hidden, StringDecoder.decrypt(hidden));
        assertEquals(hidden, StringDecoder.decrypt(StringDecoder.hexToBytes(hidden)));
        assertEquals(hidden, StringDecoder.xor(StringDecoder.hexToBytes(hidden)));
        assertEquals(hidden, StringDecoder.xor(hidden));
        assertEquals(hidden, StringDecoder.decrypt(StringDecoder.xor(hidden)));
        // An empty input gives an empty result.
        assertEquals("", StringDecoder.decrypt(""));
        // as the code passes them: decrypt(byte[]), xor(byte[]) and decrypt(xor(String))
        assertEquals("890AE782288B8509D4C39E86B607970095D1BCAC", DeviceCheck.SECONDARY_PREFIX);
        assertEquals("A32BCCE31FBAA52AF0", ThreatResponder.RESPONSE_EXTRA);
        assertEquals("8B0BEEDE2F978050C1CFC28AAF04890888D4F78B0B00835B32B695A8B968BE5CBD2CC4E80FA9",
                OverlayDetector.PERMISSION_KEY);
        // a config key held one way and looked up the other way agree
        assertEquals(StringDecoder.decrypt("9800EBCF34978B10C2"), RemoteConfig.KEY_REACTIONS);
        // Upper and lower case hex digits both parse, and bytes are signed: "0a" is 10 and "FF" is
        // -1.
        assertArrayEquals(new byte[]{10, -1}, StringDecoder.hexToBytes("0aFF"));
    }

    @Test
    public void trustedBuildAndMatcherGiveWhatTheirCodeSays() {
        // the installer condition holds for equal hidden texts, so a signature failure counts
        assertTrue(new EnvironmentState(true, false, true).needsResponse());
        assertTrue(new EnvironmentState(false, true, true).needsResponse());
        // The third argument false means no response, even with the first two true.
        assertFalse(new EnvironmentState(true, true, false).needsResponse());
        assertTrue(EncodedStringMatcher.matchesEncoded("8E00E8D927", "8E00E8D927"));
        // the condition of the root module's manager checks
        assertFalse(EncodedStringMatcher.matchesEncoded("8804F9C523", StringDecoder.xor(StringDecoder.hexToBytes("8C10E6C0"))));
    }
}
