/*
 * Runs Robolectric checks, with a plain Application, of static helpers: XML reply parsing in
 * WifiCommand and MyAe, whole-word matching in Util, and old-style firmware string parsing in
 * ParseUtils.
 */
package com.tortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tortetec.ota.ParseUtils;
import com.tortetec.ota.cloud.OtaDevinfo;
import com.tortetec.util.MyAe;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.OtaPreferences;

/** The rules that the camera jobs rest on: reply parsing, word matching, firmware versions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandRulesTest {

    @Test
    public void repliesParseIntoStatusValueAndCommandPairs() {
        // Each Cmd is paired with the Status after it, so three pairs give three map entries.
        ParseResult r = WifiCommand.parse("<?xml version=\"1.0\"?><Function><Cmd>3014</Cmd><Status>1</Status>"
                + "<Cmd>2016</Cmd><Status>0</Status><Cmd>3026</Cmd><Status>1</Status></Function>");
        assertEquals("1", r.getCmdStatusMap().get("3014"));
        assertEquals("0", r.getCmdStatusMap().get("2016"));
        assertEquals("1", r.getCmdStatusMap().get("3026"));
        // A Value element becomes the answer.
        ParseResult v = WifiCommand.parse("<Function><Cmd>3019</Cmd><Status>0</Status><Value>5</Value></Function>");
        assertEquals("5", v.getAnswer());
        // Null or malformed input gives null, not an exception.
        assertNull(WifiCommand.parse(null));
        assertNull(WifiCommand.parse("not xml <"));
        assertNull(MyAe.parseXmlWithPull(null));
        // File lists parse to entries whose FPATH keeps the camera's full path, backslashes
        // included.
        assertEquals("A:\\CARDV\\Movie\\a.MP4", MyAe.parseXmlWithPull("<LIST><ALLFile><File><NAME>a.MP4</NAME>"
                + "<FPATH>A:\\CARDV\\Movie\\a.MP4</FPATH><SIZE>10</SIZE></File></ALLFile></LIST>").get(0).FPATH);
    }

    @Test
    public void wordsMatchOnlyWhole() {
        // The word must stand whole: .JPG matches but .JPGX does not, symbols such as & count as
        // words, and a null text never matches.
        assertTrue(Util.isContainExactWord("2020_0101_000001_001.JPG", "JPG"));
        assertFalse(Util.isContainExactWord("2020_0101_000001_001.JPGX", "JPG"));
        assertTrue(Util.isContainExactWord("rtsp://127.0.0.1/xxx.mov", "rtsp"));
        assertTrue(Util.isContainExactWord("5&1", "&"));
        assertTrue(Util.isContainExactWord("SocketHBModel on", "on"));
        assertFalse(Util.isContainExactWord(null, "on"));
    }

    @Test
    public void firmwareVersionsOfTheOldProtocol() {
        // Preferences are initialised first because saving the version stores its date there.
        OtaPreferences.getInstance().init(RuntimeEnvironment.getApplication());
        // The string splits into product name, a date and the build after V; the date is stored as
        // the timestamp getTimeStamp makes of it.
        OtaDevinfo info = ParseUtils.saveLocalOTAData("HM602-2020-02-10-V1.4");
        assertEquals("HM602", info.getProductName());
        assertEquals("1.4", info.getBuildVersion());
        assertEquals(ParseUtils.getTimeStamp("20200210"), OtaPreferences.getInstance().getString("date"));
        // Without the date and version parts, or with null, nothing is parsed and null comes back;
        // an unreadable date gives 0.
        assertNull(ParseUtils.saveLocalOTAData("HM602"));
        assertNull(ParseUtils.saveLocalOTAData(null));
        assertEquals("0", ParseUtils.getTimeStamp("not a date"));
    }
}
