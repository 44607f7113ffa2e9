/*
 * Builds and checks the framed packets of a byte-oriented command protocol, and encodes or decodes
 * the payload of each command and event. A frame is the two start bytes 'S' and 'N', a two-byte
 * big-endian length, one id byte, the payload and a one-byte additive checksum. getCmdBytes writes
 * a frame, isValidePackage verifies one, and parsePackage splits out the id and payload as a
 * BtCmd. The nested Helper classes hold only static members. They turn typed values into the
 * payload array that getCmdBytes frames, and read the same fields back from such an array, using
 * UTF-8 text and one- or two-byte length and number fields.
 */
package com.dorlevel.idujing.wifi.bluetoothconn;

import com.dorlevel.idujing.util.CommonTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A decoded packet. parsePackage or the two-argument constructor fills the id and payload; the
 * no-argument constructor leaves the id 0 and the payload null.
 */
public class BtCmd {
    /**
     * Charset for the text fields. UTF-8 is a charset every Java platform must support, so the
     * catch branches below that print UnsupportedEncodingException and return null are not reached
     * with this name.
     */
    public static final String CHART_SET_NAME = "UTF-8";

    /**
     * The first two bytes of every frame. isValidePackage rejects input that does not start with
     * them; parsePackage does not look at them.
     */
    public static final byte FIRST_START = 'S';
    public static final byte SECOND_START = 'N';

    private static final int TYPE_SUPER = -1;

    /**
     * Frames one packet as 'S', 'N', length high byte, length low byte, id, payload, checksum.
     * Only the low 8 bits of cmdId are sent. A null payload is treated as empty, so the null that
     * several getParams methods return gives a frame with no payload. Example: cmdId 0x01 with
     * params {0x02} gives dataLEN 3, totalLEN 7 and the bytes 53 4E 00 03 01 02 06.
     */
    public static byte[] getCmdBytes(int cmdId, byte[] params) {
        if (params == null) {
            params = new byte[]{};
        }
        CommonTools.log("cmdId；" + cmdId);
        // The length field counts the id byte, the payload and the checksum byte, but not the two
        // start bytes or the length bytes themselves. The payload may hold at most 65533 bytes for
        // dataLEN to fit in the two length bytes.
        int dataLEN = params.length + 1 + 1;
        int totalLEN = 2 + 2 + dataLEN;
        byte[] bytes = new byte[totalLEN];
        bytes[0] = FIRST_START;
        bytes[1] = SECOND_START;
        // Big-endian, high byte first: a dataLEN of 300 (0x012C) is written as 0x01 then 0x2C.
        bytes[2] = (byte) ((0xFF00 & dataLEN) >> 8);
        bytes[3] = (byte) (0xFF & dataLEN);
        bytes[4] = (byte) (0xFF & cmdId);
        for (int i = 0; i < params.length; i++) {
            bytes[i + 5] = params[i];
        }
        int sum = 0;
        // The checksum covers every byte from the length high byte up to the last payload byte,
        // skipping the start bytes. Bytes are added as signed values. Keeping only the low 8 bits
        // still gives the same result as an unsigned sum, because the two sums agree modulo 256.
        for (int j = 2; j < totalLEN - 1; j++) {
            sum += bytes[j];
        }
        bytes[totalLEN - 1] = (byte) (sum & 0xff);
        return bytes;
    }

    /**
     * Returns true only for a buffer of at least 6 bytes that starts with 'S' 'N', whose length
     * field is at least 2 and fits in the buffer, and whose checksum byte matches. Bytes after the
     * declared frame are ignored, so a buffer with trailing data can still pass.
     */
    public static boolean isValidePackage(byte[] bytes) {
        if (bytes != null && bytes.length >= 6) {
            if (bytes[0] == FIRST_START && bytes[1] == SECOND_START) {
                byte lengthHB = bytes[2];
                byte lengthLB = bytes[3];
                int length = ((lengthHB & 0xFF) << 8) | (lengthLB & 0xFF);
                // A length below 2 cannot hold the id and the checksum. 2 + 2 + length is the full
                // frame size, and the buffer must be at least that long.
                if (length >= 2 && bytes.length >= 2 + 2 + length) {
                    byte CMD_ID = bytes[4];
                    int paramsLen = length - 1 - 1;
                    // The checksum sits at index 3 + length. With length 3 that is index 6, the
                    // last byte of the 7-byte frame in the getCmdBytes example.
                    byte checkSum = bytes[4 + paramsLen + 1];
                    int params = 0;
                    for (int i = 0; i < paramsLen; i++) {
                        params += bytes[i + 5];
                    }
                    // Recomputes the sum getCmdBytes stores, from the two length bytes, the id and
                    // the payload, all taken as signed bytes. Masking both sides with 0xFF makes
                    // the comparison unsigned. For the example frame, 0 + 3 + 1 + 2 = 6, which
                    // matches the stored 0x06.
                    int lastByte = (lengthHB + lengthLB + CMD_ID + params) & 0xFF;
                    if (lastByte == (checkSum & 0xFF)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Set by parsePackage or the two-argument constructor. The payload array is stored as given,
     * not copied.
     */
    private byte cmdId;
    private byte[] params;

    public BtCmd() {
    }

    public BtCmd(byte cmdId, byte[] params) {
        super();
        this.cmdId = cmdId;
        this.params = params;
    }

    public byte getCmdId() {
        return cmdId;
    }

    public byte[] getParams() {
        return params;
    }

    /**
     * Splits a frame into its id and payload. Returns null when fewer than 6 bytes are given, or
     * when the length field is below 2 or runs past the buffer. The start bytes and the checksum
     * are not examined here; isValidePackage performs those checks. The payload is copied into a
     * new array of length - 2 bytes, so a frame with length 2 gives an empty, non-null payload.
     */
    public static BtCmd parsePackage(byte[] bytes) {
        if (bytes == null || bytes.length < 6) {
            return null;
        }
        byte lengthHB = bytes[2];
        byte lengthLB = bytes[3];
        int length = ((lengthHB & 0xFF) << 8) | (lengthLB & 0xFF);
        if (length < 2 || bytes.length < 2 + 2 + length) {
            return null;
        }
        byte CMD_ID = bytes[4];
        int paramsLen = length - 2;
        byte[] params = new byte[paramsLen];
        for (int i = 0; i < paramsLen; i++) {
            params[i] = bytes[i + 5];
        }
        return new BtCmd(CMD_ID, params);
    }

    /**
     * Id byte for each command and event. Commands use 0x00 to 0x15 and 0x99; events use 0xA0 to
     * 0xB3. Values above 0x7F need the (byte) cast and are negative as Java bytes, so a received
     * id equals (byte) 0x99 but not the int literal 0x99.
     */
    public static class IDS {
        public static final byte ID_SHOW_HOME = 0x00;

        public static final byte ID_SWITCH_CHANNEL = 0x01;
        public static final byte ID_SELECT_MUSIC = 0x02;

        public static final byte ID_MUSIC_CONTROL = 0x03;
        public static final byte ID_SET_ALARM = 0x04;
        public static final byte ID_SEARCH = 0x05;
        public static final byte ID_TIMMING_POWEROFF = 0x06;
        public static final byte ID_QUERY_BOOK_NUMS = 0x07;
        public static final byte ID_QUERY_CATALOGUE_NUMS = 0x08;
        public static final byte ID_QUERY_CHAPTER_NUMS = 0x09;

        /**
         * The ids jump from 0x09 to 0x10, so 0x0A to 0x0F have no entry in this table.
         */
        public static final byte ID_QUERY_CATALOGUE_ITEMS = 0x10;
        public static final byte ID_QUERY_CHAPTER_ITEMS = 0x11;
        public static final byte ID_QUERY_BOOK_ITEMS = 0x12;
        public static final byte ID_CONTROL_VOLUME = 0x13;
        public static final byte ID_SEEK_TO = 0x15;

        public static final byte ID_SET_FAVORITE = 0x14;
        /**
         * The id used to acknowledge a packet. Its payload, built by CmdAckHelper, is the
         * acknowledged id.
         */
        public static final byte ID_CMD_ACK = (byte) 0x99;

        public static final byte EVENT_REPORT_ALARM_CHANGED = (byte) 0xB2;
        public static final byte EVENT_REPORT_TIMMING_POWEROFF_CHANGED = (byte) 0xB1;
        public static final byte EVENT_REPORT_CHANNEL_CHANGED = (byte) 0xB0;
        public static final byte EVENT_REPORT_FAVORITE_CHANGED = (byte) 0xAF;
        public static final byte EVENT_REPORT_VOLUME_CHANGED = (byte) 0xAE;
        public static final byte EVENT_REPORT_SEARCH_ITEM = (byte) 0xAD;
        public static final byte EVENT_REPORT_SEARCH_END = (byte) 0xAC;
        public static final byte EVENT_REPORT_SEARCH_START = (byte) 0xAB;

        public static final byte EVENT_BOOK_ITEMS = (byte) 0xAA;
        public static final byte EVENT_CATALOGUE_NUMS = (byte) 0xA6;
        public static final byte EVENT_CHAPTER_NUMS = (byte) 0xA7;
        public static final byte EVENT_CATALOGUE_ITEMS = (byte) 0xA8;
        public static final byte EVENT_CHAPTER_ITEMS = (byte) 0xA9;

        public static final byte EVENT_BOOK_NUMS = (byte) 0xA5;

        public static final byte EVENT_REPORT_BOTTOM_STATUS = (byte) 0xB3;

        public static final byte EVENT_CHAPTER_CHANGED = (byte) 0xA4;
        public static final byte EVENT_PROGRESS_CHANGED = (byte) 0xA3;

        public static final byte EVENT_MODE_ENABLED = (byte) 0xA2;
        public static final byte EVENT_MODE_CHANGED = (byte) 0xA1;

        public static final byte EVENT_PLAY_STATUS_CHANGED = (byte) 0xA0;
    }

    /**
     * Cmd id:--------------------------------------------------------------
     */

    public static class CmdShowHomeHelper {

        public static byte getCmdId() {
            return IDS.ID_SHOW_HOME;
        }

        public static byte[] getParams() {
            return null;
        }

        public static String getCmdName() {
            return "CmdShowHome";
        }
    }

    public static class CmdSwitchChannelHelper {
        /**
         * Local type codes passed to getParams. They are not the bytes sent; the bytes sent are
         * 0x00 to 0x02.
         */
        public static final int TYPE_ACLSM = 10;
        public static final int TYPE_BT = 11;
        public static final int TYPE_AUX = 12;

        public static byte getCmdId() {
            return IDS.ID_SWITCH_CHANNEL;
        }

        /**
         * Maps the local TYPE_ constants to the one-byte wire value: TYPE_ACLSM (10) to 0x00,
         * TYPE_BT (11) to 0x01 and TYPE_AUX (12) to 0x02. Any other type gives null, which
         * getCmdBytes frames as an empty payload.
         */
        public static byte[] getParams(int type) {
            if (type == TYPE_ACLSM) {
                return new byte[]{0x00};
            } else if (type == TYPE_BT) {
                return new byte[]{0x01};
            } else if (type == TYPE_AUX) {
                return new byte[]{0x02};
            }
            return null;
        }

        /**
         * Inverse of getParams. params must be non-null and hold at least one byte. An unknown
         * wire value gives -1.
         */
        public static int getType(byte[] params) {
            byte tmp = params[0];
            if (tmp == 0x00) {
                return TYPE_ACLSM;
            } else if (tmp == 0x01) {
                return TYPE_BT;
            } else if (tmp == 0x02) {
                return TYPE_AUX;
            }
            return -1;
        }

        public static String getCmdName(String channel) {
            return "CmdSwitchChannel" + " " + channel;
        }
    }

    public static class CmdSelectMusicHelper {

        public static byte getCmdId() {
            return IDS.ID_SELECT_MUSIC;
        }

        /**
         * Builds a payload of three length-prefixed UTF-8 fields: book name, catalogue name and
         * chapter name, each preceded by one byte holding its encoded length. Example: "ab", "c"
         * and "" give 02 'a' 'b' 01 'c' 00, six bytes. Each length byte keeps only the low 8 bits,
         * and the readers below take it as signed, so a field round-trips only when its UTF-8 form
         * is at most 127 bytes.
         */
        public static byte[] getParams(String bookName, String catalogueName, String chapterName) {
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] catalogueNameBytes = catalogueName.getBytes(CHART_SET_NAME);
                byte[] chapterNameBytes = chapterName.getBytes(CHART_SET_NAME);
                int length = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length + 1
                        + chapterNameBytes.length;
                byte[] bytes = new byte[length];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + bookNameBytes.length] = (byte) catalogueNameBytes.length;
                for (int i = 0; i < catalogueNameBytes.length; i++) {
                    bytes[1 + bookNameBytes.length + 1 + i] = catalogueNameBytes[i];
                }
                bytes[1 + bookNameBytes.length + 1 + catalogueNameBytes.length] = (byte) chapterNameBytes.length;
                // tmpIndex is the position of the chapter length byte, so the chapter bytes start
                // one past it.
                int tmpIndex = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length;
                for (int i = 0; i < chapterNameBytes.length; i++) {
                    bytes[tmpIndex + 1 + i] = chapterNameBytes[i];
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reads the first field. params must be laid out as getParams writes it. A non-empty array
         * whose length byte points past its end makes the String constructor throw instead of
         * returning null.
         */
        public static String getBookName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                try {
                    return new String(params, 1, bookNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getCatalogueName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                // Each later field is found by skipping the earlier ones, so the catalogue length
                // byte sits at 1 + book length. In the example 02 'a' 'b' 01 'c' 00 that is index
                // 3, and the name starts at index 4.
                byte catalogueNameLen = params[1 + bookNameLen];
                try {
                    return new String(params, 1 + bookNameLen + 1, catalogueNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getChapterName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                byte catalogueNameLen = params[1 + bookNameLen];
                // The chapter length byte follows the book and catalogue fields. In the example it
                // is index 5 and holds 0, so the chapter name is empty.
                byte chapterLen = params[1 + bookNameLen + 1 + catalogueNameLen];
                try {
                    return new String(params, 1 + bookNameLen + 1 + catalogueNameLen + 1, chapterLen,
                            CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getCmdName() {
            return "SelectMusic";
        }
    }

    public static class CmdMusicControlHelper {
        public static final int TYPE_PLAY_OR_PAUSE = 20;
        public static final int TYPE_NEXT = 21;
        public static final int TYPE_FAVOIRTE_OR_NOT = 22;
        public static final int TYPE_MODE_CLICKED = 23;
        public static final int TYPE_MODE_SEEK = 24;

        public static final int TYPE_PREVIOUS = 25;

        public static byte getCmdId() {
            return IDS.ID_MUSIC_CONTROL;
        }

        /**
         * Wire values: TYPE_PLAY_OR_PAUSE 0x00, TYPE_NEXT 0x01, TYPE_FAVOIRTE_OR_NOT 0x02,
         * TYPE_MODE_CLICKED 0x04 and TYPE_PREVIOUS 0x05. The value 0x03 is never produced. Any
         * other type, including TYPE_MODE_SEEK, gives null.
         */
        public static byte[] getParams(int type) {
            if (type == TYPE_PLAY_OR_PAUSE) {
                return new byte[]{0x00};
            } else if (type == TYPE_NEXT) {
                return new byte[]{0x01};
            } else if (type == TYPE_FAVOIRTE_OR_NOT) {
                return new byte[]{0x02};
            } else if (type == TYPE_MODE_CLICKED) {
                return new byte[]{0x04};
            } else if (type == TYPE_PREVIOUS) {
                return new byte[]{0x05};
            }
            return null;
        }

        /**
         * Inverse of getParams for the five mapped values. The TYPE_ codes 20 to 25 fit in a byte,
         * so the byte return type holds them, and -1 marks an unknown value. params must be
         * non-null and non-empty.
         */
        public static byte getType(byte[] params) {
            byte tmp = params[0];
            if (tmp == 0x00) {
                return TYPE_PLAY_OR_PAUSE;
            } else if (tmp == 0x01) {
                return TYPE_NEXT;
            } else if (tmp == 0x02) {
                return TYPE_FAVOIRTE_OR_NOT;
            } else if (tmp == 0x04) {
                return TYPE_MODE_CLICKED;
            } else if (tmp == 0x05) {
                return TYPE_PREVIOUS;
            }
            return -1;
        }

        public static String getCmdName(String control) {
            return " CmdMusicControl" + " " + control;
        }
    }

    /**
     * Decoded alarm settings. When built from the open flag alone, the list, the map and the time
     * fields keep their defaults (null, 0, false). hour and minute are the raw payload bytes. isAm
     * is true when the byte after the minute is 0x00.
     */
    public static class AlarmStatus {
        public boolean opened;
        public List<String> repeatList;
        public Map<String, List<String>> contents;
        public byte hour;
        public byte minute;

        public boolean isAm;

        public AlarmStatus(boolean opened) {
            super();
            this.opened = opened;
        }

        public AlarmStatus(boolean opened, byte hour, byte minute, boolean isAm, List<String> repeatList,
                Map<String, List<String>> contents) {
            super();
            this.opened = opened;
            this.repeatList = repeatList;
            this.contents = contents;
            this.hour = hour;
            this.minute = minute;
            this.isAm = isAm;
        }

        /**
         * Splits on commas. String.split drops trailing empty strings, so "1,3," gives ["1", "3"],
         * while an empty source gives a list holding one empty string. source must be non-null.
         */
        public static List<String> convertStringToList(String source) {
            String[] list = source.split(",");
            List<String> results = null;
            if (list != null && list.length > 0) {
                results = new ArrayList<String>();
                for (String tmp : list) {
                    if (tmp != null) {
                        results.add(tmp);
                    }
                }
            }
            return results;
        }

        /**
         * Decodes the layout toBytes writes: open flag, two-byte repeat-text length, repeat text,
         * two-byte content-text length, content text, hour, minute and AM flag. A first byte other
         * than 0x01 gives AlarmStatus(false) without reading further. An open alarm needs more
         * than 6 bytes and room for both texts and the three trailing bytes, otherwise null is
         * returned. params must hold at least one byte.
         */
        public static AlarmStatus parseParams(byte[] params) {
            if (params != null) {
                boolean opend = params[0] == 0x01 ? true : false;
                if (!opend) {
                    return new AlarmStatus(false);
                } else {
                    if (params.length > 6) {
                        // The repeat-text length is big-endian: the bytes 00 03 give 3, and the
                        // text then occupies indexes 3 to 5.
                        int repeatListLen = ((params[1] & 0xFF) << 8) | (params[2] & 0xFF);
                        // Requires the repeat text and both content-length bytes to be present
                        // before those bytes are read.
                        if (params.length < 3 + repeatListLen + 2) {
                            return null;
                        }
                        int contentsMapLen = ((params[3 + repeatListLen] & 0xFF) << 8)
                                | (params[3 + repeatListLen + 1] & 0xFF);
                        // Requires the content text plus the hour, minute and AM bytes. For the
                        // 14-byte toBytes example (repeat length 3, content length 3), the bound
                        // is 3 + 3 + 2 + 3 + 1 + 1 + 1 = 14, so that payload just passes.
                        if (params.length < 3 + repeatListLen + 2 + contentsMapLen + 1 + 1 + 1) {
                            return null;
                        }
                        try {
                            String repeatListString = new String(params, 3, repeatListLen, CHART_SET_NAME);
                            String contentsMapString = new String(params, 3 + repeatListLen + 2, contentsMapLen,
                                    CHART_SET_NAME);
                            List<String> repeatList = convertStringToList(repeatListString);
                            byte hour = params[3 + repeatListLen + 2 + contentsMapLen];
                            byte minute = params[3 + repeatListLen + 2 + contentsMapLen + 1];
                            // 0x00 means AM, matching toBytes, which writes 0x00 when isAm is
                            // true.
                            boolean isAm = params[3 + repeatListLen + 2 + contentsMapLen + 1 + 1] == 0x00 ? true
                                    : false;

                            // The content text is a list of entries separated by ';', each in the
                            // form key:item,item. An entry that does not split into exactly two
                            // parts around ':' is skipped. This drops the empty segments that
                            // toBytes leaves for keys with no items. Example: "A:x;;B:y,z" gives A
                            // -> [x] and B -> [y, z].
                            String[] keyContens = contentsMapString.split(";");
                            Map<String, List<String>> contentMap = new HashMap<String, List<String>>();
                            for (String tmpContent : keyContens) {
                                if (tmpContent != null) {
                                    String[] keyAndContent = tmpContent.split(":");
                                    if (keyAndContent != null && keyAndContent.length == 2) {
                                        String tmpKey = keyAndContent[0];
                                        List<String> tmpList = convertStringToList(keyAndContent[1]);
                                        if (tmpKey != null && tmpList.size() > 0) {
                                            contentMap.put(tmpKey, tmpList);
                                        }
                                    }
                                }
                            }
                            return new AlarmStatus(opend, hour, minute, isAm, repeatList, contentMap);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Encodes alarm settings for CmdSetAlarmHelper and EventReportAlarmChangedHelper. A closed
         * alarm is always an 8-byte array of zeros, and repeatList and contents may be null in
         * that case; the last byte is zero because Java zero-fills new arrays. An open alarm needs
         * non-null repeatList and contents, and is written in the layout parseParams reads.
         */
        public static byte[] toBytes(boolean opend, byte hour, byte minute, boolean isAm, List<String> repeatList,
                Map<String, List<String>> contents) {
            if (!opend) {
                // open flag(1) + repeat list length(2) + content map length(2) + hour(1) + minute(1) + isAm(1)
                byte[] result = new byte[1 + 2 + 2 + 1 + 1 + 1];
                result[0] = (byte) (opend ? 0x01 : 0x00);

                result[1] = 0x00;
                result[2] = 0x00;
                result[3] = 0x00;
                result[4] = 0x00;
                result[5] = 0x00;
                result[6] = 0x00;
                return result;
            } else {
                // Joins the repeat entries with ',' and no trailing comma, so ["1", "3"] becomes
                // "1,3". An entry must not contain ',', or parseParams splits it apart.
                StringBuffer sRepeatBuffer = new StringBuffer();
                int REPEAT_LEN = repeatList.size();
                for (int i = 0; i < REPEAT_LEN; i++) {
                    sRepeatBuffer.append(repeatList.get(i));
                    if (i < REPEAT_LEN - 1) {
                        sRepeatBuffer.append(",");
                    }
                }
                // Builds entries of the form key:item,item joined by ';', in the order of the
                // map's key set. Keys and items must not contain ':', ';' or ',' for parseParams
                // to recover them.
                StringBuffer sContentBuffer = new StringBuffer();
                Object[] keys = contents.keySet().toArray();
                int KEY_LEN = keys.length;
                for (int i = 0; i < KEY_LEN; i++) {
                    Object tmpKey = keys[i];
                    List<String> tmpList = contents.get(tmpKey);
                    // A key whose list is null or empty writes nothing, but the ';' separator
                    // below is still appended. The empty segment this leaves is skipped by
                    // parseParams.
                    if (tmpList != null && tmpList.size() > 0) {
                        sContentBuffer.append(tmpKey).append(":");
                        int LIST_LEN = tmpList.size();
                        for (int j = 0; j < LIST_LEN; j++) {
                            sContentBuffer.append(tmpList.get(j));
                            if (j < LIST_LEN - 1) {
                                sContentBuffer.append(",");
                            }
                        }
                    }
                    if (i < KEY_LEN - 1) {
                        sContentBuffer.append(";");
                    }
                }
                try {
                    String repeatString = sRepeatBuffer.toString();
                    String contentMapString = sContentBuffer.toString();
                    byte[] repeatStringByytes = repeatString.getBytes(BtCmd.CHART_SET_NAME);
                    byte[] contentMapByytes = contentMapString.getBytes(BtCmd.CHART_SET_NAME);
                    int repeatListLen = repeatStringByytes.length;
                    int contentMapLen = contentMapByytes.length;

                    // Example: the repeat text "1,3" and the content text "A:x", 3 bytes each,
                    // give 1 + 2 + 3 + 2 + 3 + 1 + 1 + 1 = 14 bytes.
                    int totalLen = 1 + 2 + repeatListLen + 2 + contentMapLen + 1 + 1 + 1;
                    byte[] result = new byte[totalLen];
                    result[0] = (byte) (opend ? 0x01 : 0x00);
                    // Lengths are written as two big-endian bytes, so each text may encode to at
                    // most 65535 bytes.
                    result[1] = (byte) ((repeatListLen & 0xFF00) >> 8);
                    result[2] = (byte) (repeatListLen & 0x00FF);
                    for (int i = 0; i < repeatListLen; i++) {
                        result[3 + i] = repeatStringByytes[i];
                    }
                    result[3 + repeatListLen] = (byte) ((contentMapLen & 0xFF00) >> 8);
                    result[3 + repeatListLen + 1] = (byte) (contentMapLen & 0x00FF);
                    for (int i = 0; i < contentMapLen; i++) {
                        result[3 + repeatListLen + 1 + 1 + i] = contentMapByytes[i];
                    }
                    result[3 + repeatListLen + 1 + 1 + contentMapLen] = hour;
                    result[3 + repeatListLen + 1 + 1 + contentMapLen + 1] = minute;
                    // 0x00 stands for AM, the value parseParams maps back to isAm = true.
                    result[3 + repeatListLen + 1 + 1 + contentMapLen + 1 + 1] = (byte) (isAm ? 0x00 : 0x01);
                    return result;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Both the set-alarm payload and its parsing go through AlarmStatus, so this command and
     * EventReportAlarmChangedHelper share one layout.
     */
    public static class CmdSetAlarmHelper {

        public static byte getCmdId() {
            return IDS.ID_SET_ALARM;
        }

        public static byte[] getParams(boolean switchState, byte hour, byte minute, boolean isAm,
                List<String> repeatList, Map<String, List<String>> contentMap) {
            return AlarmStatus.toBytes(switchState, hour, minute, isAm, repeatList, contentMap);
        }

        /**
         * Returns null for null input, for a short open payload or for a bad layout, as
         * AlarmStatus.parseParams does.
         */
        public static AlarmStatus getAlarmStatus(byte[] params) {
            return AlarmStatus.parseParams(params);
        }

        public static String getCmdName() {

            return "SET_ALRAM";
        }
    }

    public static class CmdSearchHelper {

        public static byte getCmdId() {
            return IDS.ID_SEARCH;
        }

        /**
         * The search text is the whole payload, with no length prefix, so getSearchContent decodes
         * every byte. search must be non-null.
         */
        public static byte[] getParams(String search) {
            try {
                return search.getBytes(BtCmd.CHART_SET_NAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * params must be non-null; an empty array gives an empty string.
         */
        public static String getSearchContent(byte[] params) {
            try {
                return new String(params, BtCmd.CHART_SET_NAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static String getCmdName() {
            return "Search";
        }
    }

    public static class CmdTimmingPowerOffHelper {

        public static byte getCmdId() {
            return IDS.ID_TIMMING_POWEROFF;
        }

        /**
         * Three bytes: the minutes big-endian, then 0x01 for on or 0x00 for off. Only the low 16
         * bits of minutes are kept, so 90 gives 00 5A and 65536 gives 00 00.
         */
        public static byte[] getParams(int minutes, boolean on) {
            byte hB = (byte) ((minutes & 0xFF00) >> 8);
            byte lB = (byte) (minutes & 0x00FF);
            byte third = (byte) (on ? 0x01 : 0x00);
            return new byte[]{hB, lB, third};
        }

        /**
         * Returns -1 for null or empty input; otherwise at least two bytes are needed. The on flag
         * in the third byte is not read here.
         */
        public static int getMinutes(byte[] params) {
            if (params != null && params.length > 0) {
                byte hB = params[0];
                byte lB = params[1];
                return ((hB & 0xFF) << 8) + (lB & 0xFF);
            } else {
                return -1;
            }
        }

        public static String getCmdName() {
            return "TimmingPowerOffHelper";
        }
    }

    public static class CmdQueryBookNumsHelper {

        public static byte getCmdId() {
            return IDS.ID_QUERY_BOOK_NUMS;
        }

        /**
         * No payload; getCmdBytes frames the null as an empty payload.
         */
        public static byte[] getParams() {
            return null;
        }

        public static String getCmdName() {
            return "CmdQueryBookNums";
        }
    }

    public static class CmdQueryCatalogueNumsHelper {

        public static byte getCmdId() {
            return IDS.ID_QUERY_CATALOGUE_NUMS;
        }

        /**
         * The book name is the whole payload, with no length byte, and getBookName decodes all of
         * the bytes back.
         */
        public static byte[] getParams(String bookName) {
            byte[] bytes = null;
            try {
                bytes = bookName.getBytes(CHART_SET_NAME);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return bytes;
        }

        public static String getBookName(byte[] params) {
            if (params != null) {
                try {
                    return new String(params, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public static String getCmdName() {
            return "CmdQueryCatalogueNums";
        }
    }

    public static class CmdQueryChaptersNumsHelper {

        public static byte getCmdId() {
            return IDS.ID_QUERY_CHAPTER_NUMS;
        }

        /**
         * Two length-prefixed UTF-8 fields, book then catalogue. This is the same prefix scheme as
         * CmdSelectMusicHelper, without the chapter field.
         */
        public static byte[] getParams(String bookName, String catalogueName) {
            byte[] bytes = null;
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] catalogueNameBytes = catalogueName.getBytes(CHART_SET_NAME);
                int totalNums = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length;
                bytes = new byte[totalNums];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + bookNameBytes.length] = (byte) catalogueNameBytes.length;
                for (int i = 0; i < catalogueNameBytes.length; i++) {
                    bytes[1 + bookNameBytes.length + 1 + i] = catalogueNameBytes[i];
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return bytes;
        }

        public static String getBookName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                try {
                    return new String(params, 1, bookNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public static String getCatalogueName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                // The catalogue text starts at 2 + book length, the same offset as 1 + book length
                // + 1: the book length byte, the book name, then the catalogue length byte.
                byte catalogueNameLen = params[1 + bookNameLen];
                try {
                    return new String(params, 2 + bookNameLen, catalogueNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public static String getCmdName() {
            return "CmdQueryChaptersNumsHelper";
        }
    }

    public static class CmdQueryCatalogueItemsHelper {

        public static byte getCmdId() {
            return IDS.ID_QUERY_CATALOGUE_ITEMS;
        }

        /**
         * Writes the book name with a one-byte length prefix, then startIndex as two big-endian
         * bytes, then desiredNum. Example: the book "ab", start 300 and desiredNum 10 give 02 'a'
         * 'b' 01 2C 0A.
         */
        public static byte[] getParams(String bookName, int startIndex, byte desiredNum) {
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                int totalLen = 1 + bookNameBytes.length + 1 + 1 + 1;
                byte[] bytes = new byte[totalLen];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + bookNameBytes.length] = (byte) ((startIndex & 0xFF00) >> 8);
                bytes[1 + bookNameBytes.length + 1] = (byte) (startIndex & 0x00FF);
                bytes[1 + bookNameBytes.length + 1 + 1] = desiredNum;
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static String getBookName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    try {
                        return new String(params, 1, bookNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Reads the two bytes after the book name, so for the example above it returns (0x01 << 8)
         * + 0x2C = 300. Null or empty input gives 0, the same as a real start of 0.
         */
        public static int getStartIndex(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    byte lB = params[1 + bookNameLen];
                    byte rb = params[1 + bookNameLen + 1];
                    return ((lB & 0xFF) << 8) + (rb & 0xFF);
                }
            }

            return 0;
        }

        /**
         * desiredNum is returned as a signed byte, so counts above 127 read back as negative.
         */
        public static byte getDesiredNum(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    return params[1 + bookNameLen + 1 + 1];
                }
            }
            return 0;
        }

        public static String getCmdName() {
            return "CmdQueryCatalogueItems";
        }
    }

    public static class CmdQueryChapterItemsHelper {

        public static byte getCmdId() {
            return IDS.ID_QUERY_CHAPTER_ITEMS;
        }

        /**
         * Same as CmdQueryCatalogueItemsHelper, with a length-prefixed catalogue name inserted
         * before startIndex and desiredNum.
         */
        public static byte[] getParams(String bookName, String catalogueName, int startIndex, byte desiredNum) {
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] catalogueBytes = catalogueName.getBytes(CHART_SET_NAME);

                int totalLen = 1 + bookNameBytes.length + 1 + catalogueBytes.length + 1 + 1 + 1;
                byte[] bytes = new byte[totalLen];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + bookNameBytes.length] = (byte) catalogueBytes.length;
                for (int i = 0; i < catalogueBytes.length; i++) {
                    bytes[1 + bookNameBytes.length + 1 + i] = catalogueBytes[i];
                }
                bytes[1 + bookNameBytes.length + 1 + catalogueBytes.length] = (byte) ((startIndex & 0xFF00) >> 8);
                bytes[1 + bookNameBytes.length + 1 + catalogueBytes.length + 1] = (byte) (startIndex & 0x00FF);
                bytes[1 + bookNameBytes.length + 1 + catalogueBytes.length + 1 + 1] = desiredNum;
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static String getBookName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    try {
                        return new String(params, 1, bookNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        public static String getCatalogueName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];
                    try {
                        return new String(params, 2 + bookNameLen, catalogueNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        public static int getStartIndex(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];
                    byte lB = params[1 + bookNameLen + 1 + catalogueNameLen];
                    // 2 + book + catalogue + 1 is the index just after the high byte, the same as
                    // 1 + book + 1 + catalogue + 1.
                    byte rb = params[2 + bookNameLen + catalogueNameLen + 1];
                    return ((lB & 0xFF) << 8) + (rb & 0xFF);
                }
            }

            return 0;
        }

        /**
         * Skips the book, the catalogue and the two start-index bytes to reach desiredNum. Null or
         * empty input gives 0.
         */
        public static byte getDesiredNums(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];
                    return params[1 + bookNameLen + 1 + catalogueNameLen + 1 + 1];
                }
            }
            return 0;
        }

        public static String getCmdName() {
            return "QueryChapterItems";
        }
    }

    public static class CmdQueryBookItemsHelper {

        public static byte getCmdId() {
            return IDS.ID_QUERY_BOOK_ITEMS;
        }

        public static byte[] getParams() {
            return null;
        }

        public static String getCmdName() {
            return "QueryBookItems";
        }
    }

    public static class CmdControlVolumHelper {
        public static byte getCmdId() {
            return IDS.ID_CONTROL_VOLUME;
        }

        /**
         * The volume byte is sent as given, with no range check.
         */
        public static byte[] getParams(byte volume) {
            return new byte[]{volume};
        }

        /**
         * Null or empty input gives -1. A payload byte of 0xFF also reads as -1.
         */
        public static byte getVolumePercent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return bytes[0];
            } else {
                return -1;
            }
        }

        public static String getCmdName() {
            return "ControlVolume";
        }
    }

    public static class CmdSeekToHelper {
        public static byte getCmdId() {
            return IDS.ID_SEEK_TO;
        }

        public static byte[] getParams(byte percent) {
            return new byte[]{percent};
        }

        /**
         * Null or empty input gives -1; otherwise the progress byte is returned unchanged.
         */
        public static byte getProgress(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return bytes[0];
            } else {
                return -1;
            }
        }

        public static String getCmdName() {
            return "SeekTo";
        }
    }

    public static class CmdAckHelper {
        public static byte getCmdId() {
            return IDS.ID_CMD_ACK;
        }

        /**
         * Echoes the id of the packet being acknowledged, keeping only its low 8 bits. Passing
         * IDS.EVENT_PLAY_STATUS_CHANGED (the byte -96, widened to int) therefore writes A0.
         */
        public static byte[] getParams(int orginCmdId) {
            return new byte[]{(byte) orginCmdId};
        }

        public static String getCmdName() {
            return "CmdAck";
        }
    }

    /**
     * Event id:--------------------------------------------------------------
     **/

    public static class EventPlayStatusChangedHelper {
        public static byte getEventId() {
            return IDS.EVENT_PLAY_STATUS_CHANGED;
        }

        /**
         * One byte: 0x01 for playing, 0x00 otherwise. isPlaying treats any other byte, and null or
         * empty input, as not playing.
         */
        public static byte[] getParams(boolean isPlaying) {
            return new byte[]{(byte) (isPlaying ? 0x01 : 0x00)};
        }

        public static boolean isPlaying(byte[] params) {
            if (params != null && params.length > 0) {
                byte isPlayingByte = params[0];
                return isPlayingByte == 0x01;
            }
            return false;
        }

        public static String getEventName() {
            return "EventPlayStatusChanged";
        }
    }

    public static class EventModeChangedHelper {

        public static byte getEventId() {
            return IDS.EVENT_MODE_CHANGED;
        }

        /**
         * Book and mode names, each with a one-byte length prefix holding the low 8 bits of the
         * encoded length. A null for either name gives null.
         */
        public static byte[] getParams(String bookName, String modeName) {
            if (bookName == null || modeName == null) {
                return null;
            }
            try {
                byte[] bookNameBytes = bookName.getBytes(BtCmd.CHART_SET_NAME);
                byte[] modeNameBytes = modeName.getBytes(BtCmd.CHART_SET_NAME);
                int BOOK_NAME_LEN = bookNameBytes.length;
                int MODE_NAME_LEN = modeNameBytes.length;
                int TOTAL_LEN = 1 + BOOK_NAME_LEN + 1 + MODE_NAME_LEN;
                byte[] bytes = new byte[TOTAL_LEN];
                bytes[0] = (byte) (BOOK_NAME_LEN & 0xFF);
                for (int i = 0; i < BOOK_NAME_LEN; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + BOOK_NAME_LEN] = (byte) (MODE_NAME_LEN & 0xFF);
                for (int i = 0; i < MODE_NAME_LEN; i++) {
                    bytes[1 + BOOK_NAME_LEN + 1 + i] = modeNameBytes[i];
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static String getBookName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                // Decodes only when the payload reaches the mode length byte after the book name;
                // otherwise returns null.
                if (params.length > 1 + bookNameLen) {
                    try {
                        return new String(params, 1, bookNameLen, BtCmd.CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        public static String getModeName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                if (params.length > 1 + bookNameLen) {
                    byte modeNameLen = params[1 + bookNameLen];
                    // Checks that the whole mode name fits. A payload that ends exactly at the
                    // last mode byte passes.
                    if (params.length >= 1 + bookNameLen + 1 + modeNameLen) {
                        try {
                            return new String(params, 1 + bookNameLen + 1, modeNameLen, BtCmd.CHART_SET_NAME);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        public static String getEventName() {
            return "EventModeChanged";
        }
    }

    public static class EventModeEnabledHelper {

        public static byte getEventId() {
            return IDS.EVENT_MODE_ENABLED;
        }

        public static byte[] getParams(boolean enabled) {
            return new byte[]{(byte) (enabled ? 0x01 : 0x00)};
        }

        /**
         * Reads 0x01 as enabled and any other byte as disabled. Null or empty input gives true.
         */
        public static boolean getState(byte[] params) {
            if (params != null && params.length > 0) {
                byte state = params[0];
                return state == 0x01;
            }
            return true;
        }

        public static String getEventName() {
            return "EventModeEnabled";
        }
    }

    public static class EventReportProgressChangedHelper {

        public static byte getEventId() {
            return IDS.EVENT_PROGRESS_CHANGED;
        }

        public static byte[] getParams(byte progress) {
            return new byte[]{progress};
        }

        /**
         * Returns 0 for null or empty input.
         */
        public static byte getProgress(byte[] params) {
            if (params != null && params.length > 0) {
                return params[0];
            }
            return 0;
        }

        public static String getEventName() {
            return "ReportProgressChanged";
        }
    }

    public static class EventChapterChangedHelper {

        public static byte getEventId() {
            return IDS.EVENT_CHAPTER_CHANGED;
        }

        /**
         * Five length-prefixed UTF-8 fields, in order: title, time string, chapter name, data and
         * book type name. Each length byte keeps the low 8 bits of its length. getChapterPath
         * reads the fourth length as unsigned (0 to 255); the other readers take theirs as signed,
         * so those fields round-trip only up to 127 bytes. Example: "t", "", "c", "d", "" give 01
         * 't' 00 01 'c' 01 'd' 00.
         */
        public static byte[] getParams(String title, String timeString, String chapterName, String data,
                                       String bookTypeName) {
            try {
                byte[] titleBytes = title.getBytes(BtCmd.CHART_SET_NAME);
                byte[] timeStringBytes = timeString.getBytes(BtCmd.CHART_SET_NAME);
                byte[] chapterNameBytes = chapterName.getBytes(BtCmd.CHART_SET_NAME);
                byte[] dataBytes = data.getBytes(BtCmd.CHART_SET_NAME);
                byte[] bookTypeNameBytes = bookTypeName.getBytes(BtCmd.CHART_SET_NAME);
                int titleBytesLen = titleBytes.length;
                int timeStringBytesLen = timeStringBytes.length;
                int chapterNameBytesLen = chapterNameBytes.length;
                int dataBytesLen = dataBytes.length;
                int bookNameBytesLen = bookTypeNameBytes.length;
                int LEN = 1 + titleBytesLen + 1 + timeStringBytesLen + 1 + chapterNameBytesLen + 1 + dataBytesLen + 1
                        + bookNameBytesLen;
                byte[] bytes = new byte[LEN];
                bytes[0] = (byte) titleBytesLen;
                for (int i = 0; i < titleBytesLen; i++) {
                    bytes[i + 1] = titleBytes[i];
                }
                bytes[1 + titleBytesLen] = (byte) timeStringBytesLen;
                for (int i = 0; i < timeStringBytesLen; i++) {
                    bytes[1 + titleBytesLen + 1 + i] = timeStringBytes[i];
                }
                bytes[1 + titleBytesLen + 1 + timeStringBytesLen] = (byte) chapterNameBytesLen;
                for (int i = 0; i < chapterNameBytesLen; i++) {
                    bytes[1 + titleBytesLen + 1 + timeStringBytesLen + 1 + i] = chapterNameBytes[i];
                }
                bytes[1 + titleBytesLen + 1 + timeStringBytesLen + 1 + chapterNameBytesLen] = (byte) dataBytesLen;
                for (int i = 0; i < dataBytesLen; i++) {
                    bytes[1 + titleBytesLen + 1 + timeStringBytesLen + 1 + chapterNameBytesLen + 1 + i] = dataBytes[i];
                }
                bytes[1 + titleBytesLen + 1 + timeStringBytesLen + 1 + chapterNameBytesLen + 1
                        + dataBytesLen] = (byte) bookNameBytesLen;
                for (int i = 0; i < bookNameBytesLen; i++) {
                    bytes[1 + titleBytesLen + 1 + timeStringBytesLen + 1 + chapterNameBytesLen + 1 + dataBytesLen + 1
                            + i] = bookTypeNameBytes[i];
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static String getTitle(byte[] params) {
            if (params != null && params.length > 0) {
                byte titleLen = params[0];
                try {
                    return new String(params, 1, titleLen, BtCmd.CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getTimeString(byte[] params) {
            if (params != null && params.length > 0) {
                byte titleLen = params[0];
                // The time-string length sits right after the title. In the example it is index 2
                // and holds 0.
                byte timeStringLen = params[1 + titleLen];
                try {
                    return new String(params, 1 + titleLen + 1, timeStringLen, BtCmd.CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getChapterName(byte[] params) {
            if (params != null && params.length > 0) {
                byte titleLen = params[0];
                byte timeStringLen = params[1 + titleLen];
                byte ChapterNameLen = params[1 + titleLen + 1 + timeStringLen];
                try {
                    return new String(params, 1 + titleLen + 1 + timeStringLen + 1, ChapterNameLen,
                            BtCmd.CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Reads the fourth field, the one the encoder fills from data. Its length byte follows the
         * three earlier fields and their length bytes: in the example it is at 1 + 1 + 1 + 0 + 1 +
         * 1 = 5, and the text starts at 6.
         */
        public static String getChapterPath(byte[] params) {
            if (params != null && params.length > 0) {
                byte titleLen = params[0];
                byte timeStringLen = params[1 + titleLen];
                byte ChapterNameLen = params[1 + titleLen + 1 + timeStringLen];
                // Masked with 0xFF, so a length byte of 0x80 reads as 128 rather than -128.
                int pathLen = params[1 + titleLen + 1 + timeStringLen + 1 + ChapterNameLen] & 0xFF;
                try {
                    return new String(params, 1 + titleLen + 1 + timeStringLen + 1 + ChapterNameLen + 1, pathLen,
                            BtCmd.CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Skips all four earlier fields. In the example the last length byte is index 7 and holds
         * 0, so the book type name is empty.
         */
        public static String getBookTypeName(byte[] params) {
            if (params != null && params.length > 0) {
                byte titleLen = params[0];
                byte timeStringLen = params[1 + titleLen];
                byte ChapterNameLen = params[1 + titleLen + 1 + timeStringLen];
                int pathLen = params[1 + titleLen + 1 + timeStringLen + 1 + ChapterNameLen] & 0xFF;

                byte bookNameLen = params[1 + titleLen + 1 + timeStringLen + 1 + ChapterNameLen + 1 + pathLen];
                try {
                    return new String(params, 1 + titleLen + 1 + timeStringLen + 1 + ChapterNameLen + 1 + pathLen + 1,
                            bookNameLen, BtCmd.CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getEventName() {
            return "EVENT_CHAPTER_CHANGED";
        }
    }

    public static class EventReportSearchStart {

        public static byte getEventId() {
            return IDS.EVENT_REPORT_SEARCH_START;
        }

        /**
         * The start and end markers carry no payload; getCmdBytes frames the null as an empty
         * payload.
         */
        public static byte[] getParams() {
            return null;
        }

        public static String getEventName() {
            return "EVENT_REPORT_SEARCH_START";
        }
    }

    public static class EventReportSearchEnd {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_SEARCH_END;
        }

        public static byte[] getParams() {
            return null;
        }

        public static String getEventName() {
            return "EVENT_REPORT_SEARCH_END";
        }
    }

    public static class EventReportSearchItem {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_SEARCH_ITEM;
        }

        /**
         * Same three-field layout as CmdSelectMusicHelper.getParams, so the same bytes decode with
         * either helper's readers.
         */
        public static byte[] getParams(String bookName, String catalogueName, String chapterName) {
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] catalogueNameBytes = catalogueName.getBytes(CHART_SET_NAME);
                byte[] chapterNameBytes = chapterName.getBytes(CHART_SET_NAME);
                int length = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length + 1
                        + chapterNameBytes.length;
                byte[] bytes = new byte[length];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + bookNameBytes.length] = (byte) catalogueNameBytes.length;
                int tmpIndex = 1 + bookNameBytes.length + 1;
                for (int i = 0; i < catalogueNameBytes.length; i++) {
                    bytes[tmpIndex + i] = catalogueNameBytes[i];
                }
                bytes[1 + bookNameBytes.length + 1 + catalogueNameBytes.length] = (byte) chapterNameBytes.length;
                tmpIndex = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length + 1;
                for (int i = 0; i < chapterNameBytes.length; i++) {
                    bytes[tmpIndex + i] = chapterNameBytes[i];
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }

        public static String getBookName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                try {
                    return new String(params, 1, bookNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public static String getCatalogueName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                byte catalogNameLen = params[1 + bookNameLen];
                try {
                    return new String(params, 1 + bookNameLen + 1, catalogNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public static String getChapterName(byte[] params) {
            if (params != null && params.length > 0) {
                byte bookNameLen = params[0];
                byte catalogNameLen = params[1 + bookNameLen];
                byte chapterNameLen = params[1 + bookNameLen + 1 + catalogNameLen];
                try {
                    return new String(params, 1 + bookNameLen + 1 + catalogNameLen + 1, chapterNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public static String getEventName() {
            return "EVENT_REPORT_SEARCH_ITEM";
        }
    }

    public static class EventReportVolumeChangedHelper {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_VOLUME_CHANGED;
        }

        public static byte[] getParams(byte percent) {
            return new byte[]{percent};
        }

        /**
         * Null gives 0. A non-null payload must hold at least one byte.
         */
        public static byte getPercent(byte[] params) {
            return params != null ? params[0] : 0;
        }

        public static String getEventName() {
            return "EventReportVolumeChangedHelper";
        }
    }

    public static class EventReportFavoriteChangedHelper {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_FAVORITE_CHANGED;
        }

        public static byte[] getParams(boolean favorited) {
            return new byte[]{(byte) (favorited ? 0x01 : 0x00)};
        }

        /**
         * Only 0x01 reads as favourited, and null gives false. A non-null payload must hold at
         * least one byte.
         */
        public static boolean getFavorited(byte[] params) {
            return params != null ? params[0] == 0x01 : false;
        }

        public static String getEventName() {
            return "EVENT_REPORT_FAVORITE_CHANGED";
        }
    }

    public static class EventReportChannelChangedHelper {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_CHANNEL_CHANGED;
        }

        public static byte[] getParams(byte channelId) {
            return new byte[]{channelId};
        }

        /**
         * Channel bytes 0 to 2, the same values CmdSwitchChannelHelper sends for TYPE_ACLSM,
         * TYPE_BT and TYPE_AUX.
         */
        public static final byte ACLSM = 0;
        public static final byte BT = 1;
        public static final byte AUX = 2;

        public static String getChannelName(byte[] params) {
            if (params != null) {
                byte channelId = params[0];
                switch (channelId) {
                    case ACLSM:
                        return "ACLSM";
                    case BT:
                        return "BT";
                    case AUX:
                        return "AUX";
                }
            }
            // Null input and any id outside 0 to 2 both fall back to "ACLSM".
            return "ACLSM";
        }

        public static String getEventName() {
            return "EVENT_REPORT_CHANNEL_CHANGED";
        }
    }

    public static class EventReportTimmingPowerOffChangedHelper {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_TIMMING_POWEROFF_CHANGED;
        }

        /**
         * Same layout as CmdTimmingPowerOffHelper: minutes high byte, low byte, then 01 = on.
         */
        public static int getMinutes(byte[] params) {
            // Returns 0 unless both minute bytes are present; 01 2C gives 300.
            if (params != null && params.length > 1) {
                return ((params[0] & 0xFF) << 8) + (params[1] & 0xFF);
            }
            return 0;
        }

        /**
         * Only 0x01 in the third byte counts as on, so a two-byte payload reads as off.
         */
        public static boolean getSwitchState(byte[] params) {
            return params != null && params.length > 2 && params[2] == 0x01;
        }

        public static String getEventName() {
            return "EVENT_REPORT_TIMMING_POWEROFF_CHANGED";
        }
    }

    public static class ReportBottomStatusHelper {
        /**
         * True only when the first byte is 0x01, and null gives false. A non-null payload must be
         * non-empty. This class has no id accessor.
         */
        public static boolean isShow(byte[] params) {
            return params != null ? params[0] == 0x01 : false;
        }

        public static String getEventName() {
            return "ReportBottomStatusHelper";
        }
    }

    public static class EventReportAlarmChangedHelper {
        public static byte getEventId() {
            return IDS.EVENT_REPORT_ALARM_CHANGED;
        }

        /**
         * Uses the same AlarmStatus layout as CmdSetAlarmHelper. The readers below index into that
         * layout directly instead of going through parseParams. They assume the full layout of an
         * open alarm is present.
         */
        public static byte[] getParams(boolean opend, byte hour, byte minute, boolean isAm, List<String> repeatList,
                                       Map<String, List<String>> contents) {
            return AlarmStatus.toBytes(opend, hour, minute, isAm, repeatList, contents);
        }

        /**
         * True only when the first byte is 0x01; null or empty input gives false.
         */
        public static boolean getStatue(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int status = params[0];
                    return status == 0x01 ? true : false;
                }
            }
            return false;
        }

        /**
         * Returns the repeat-list text as toBytes wrote it, e.g. "1,3", from the bytes after the
         * flag and the two length bytes. Arrays.copyOfRange pads with zeros when the end lies past
         * the array, so a short payload yields trailing NUL characters, provided the start index
         * is in range.
         */
        public static String getDate(byte[] params) {
            byte repeatListLenHByte = params[1];
            byte repeatListLenLByte = params[2];
            final int REPEAT_LEN_BYTE_NUM = 1 + 1 + 1;
            int payLoadLen = ((repeatListLenHByte & 0xFF) << 8) + (repeatListLenLByte & 0xFF);
            byte[] realData = Arrays.copyOfRange(params, REPEAT_LEN_BYTE_NUM, payLoadLen + REPEAT_LEN_BYTE_NUM);
            String text = null;
            try {
                text = new String(realData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return text;
        }

        /**
         * Returns the content-map text, e.g. "A:x", which follows the repeat text and the two
         * content-length bytes. In the 14-byte example it spans indexes 8 to 10.
         */
        public static String getMusic(byte[] params) {
            byte repeatListLenHByte = params[1];
            byte repeatListLenLByte = params[2];
            final int REPEAT_LEN_BYTE_NUM = 1 + 1 + 1;
            int payLoadLen = ((repeatListLenHByte & 0xFF) << 8) + (repeatListLenLByte & 0xFF);

            byte contentMapHByte = params[REPEAT_LEN_BYTE_NUM + payLoadLen];
            byte ContentMapLByte = params[REPEAT_LEN_BYTE_NUM + payLoadLen + 1];

            final int CONTENT_MAP_LEN_BYTE_NUM = 1 + 1;
            int payLoadLen2 = ((contentMapHByte & 0xFF) << 8) + (ContentMapLByte & 0xFF);
            byte[] realData = Arrays.copyOfRange(params, REPEAT_LEN_BYTE_NUM + payLoadLen + CONTENT_MAP_LEN_BYTE_NUM,
                    REPEAT_LEN_BYTE_NUM + payLoadLen + CONTENT_MAP_LEN_BYTE_NUM + payLoadLen2);
            String text = null;
            try {
                text = new String(realData, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return text;
        }

        /**
         * Takes the hour and minute bytes after the content text and joins them as signed decimals
         * with no padding, so hour 7 and minute 5 give "7:5". In the 14-byte example they are
         * indexes 11 and 12.
         */
        public static String getTime(byte[] params) {
            byte repeatListLenHByte = params[1];
            byte repeatListLenLByte = params[2];
            final int REPEAT_LEN_BYTE_NUM = 1 + 1 + 1;
            int payLoadLen = ((repeatListLenHByte & 0xFF) << 8) + (repeatListLenLByte & 0xFF);

            byte contentMapHByte = params[REPEAT_LEN_BYTE_NUM + payLoadLen];
            byte ContentMapLByte = params[REPEAT_LEN_BYTE_NUM + payLoadLen + 1];

            final int CONTENT_MAP_LEN_BYTE_NUM = 1 + 1;
            int payLoadLen2 = ((contentMapHByte & 0xFF) << 8) + (ContentMapLByte & 0xFF);

            byte[] realData = Arrays.copyOfRange(params,
                    REPEAT_LEN_BYTE_NUM + payLoadLen + CONTENT_MAP_LEN_BYTE_NUM + payLoadLen2,
                    REPEAT_LEN_BYTE_NUM + payLoadLen + CONTENT_MAP_LEN_BYTE_NUM + payLoadLen2 + 1 + 1);
            return realData[0] + ":" + realData[1];
        }

        /**
         * Reads the byte after hour and minute, index 13 in the example. As in AlarmStatus, 0x00
         * means AM.
         */
        public static boolean getIsAm(byte[] params) {
            byte repeatListLenHByte = params[1];
            byte repeatListLenLByte = params[2];
            final int REPEAT_LEN_BYTE_NUM = 1 + 1 + 1;
            int payLoadLen = ((repeatListLenHByte & 0xFF) << 8) + (repeatListLenLByte & 0xFF);

            byte contentMapHByte = params[REPEAT_LEN_BYTE_NUM + payLoadLen];
            byte ContentMapLByte = params[REPEAT_LEN_BYTE_NUM + payLoadLen + 1];

            final int CONTENT_MAP_LEN_BYTE_NUM = 1 + 1;
            int payLoadLen2 = ((contentMapHByte & 0xFF) << 8) + (ContentMapLByte & 0xFF);

            byte[] realData = Arrays.copyOfRange(params,
                    REPEAT_LEN_BYTE_NUM + payLoadLen + CONTENT_MAP_LEN_BYTE_NUM + payLoadLen2 + 1 + 1,
                    REPEAT_LEN_BYTE_NUM + payLoadLen + CONTENT_MAP_LEN_BYTE_NUM + payLoadLen2 + 1 + 1 + 1);
            return realData[0] == 0x00 ? true : false;
        }

        public static String getEventName() {
            return "EventReportAlarm";
        }
    }

    public static class EventReportBookNumsHelper {
        public static byte getEventId() {
            return IDS.EVENT_BOOK_NUMS;
        }

        public static byte[] getParams(byte bookNums) {
            return new byte[]{bookNums};
        }

        /**
         * The book count is one signed byte. Null or empty input gives 0.
         */
        public static byte getBookNums(byte[] params) {
            if (params != null && params.length > 0) {
                return params[0];
            }
            return 0;
        }

        public static String getEventName() {
            return "EventReportBookNums";
        }
    }

    public static class EventReportCatalogueNumsHelper {
        public static byte getEventId() {
            return IDS.EVENT_CATALOGUE_NUMS;
        }

        /**
         * Two big-endian bytes keeping the low 16 bits of num: 300 gives 01 2C.
         */
        public static byte[] getParams(int num) {
            byte hByte = (byte) ((num & 0xFF00) >> 8);
            byte lByte = (byte) (num & 0x00FF);
            return new byte[]{hByte, lByte};
        }

        /**
         * Returns 0 for null or empty input; otherwise both bytes are expected.
         */
        public static int getCatalogueNums(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                byte hByte = bytes[0];
                byte lByte = bytes[1];
                return ((hByte & 0xFF) << 8) + (lByte & 0xFF);
            }
            return 0;
        }

        public static String getEventName() {
            return "ReportCatalogueNums";
        }
    }

    public static class EventReportChapterNumsHelper {
        public static byte getEventId() {
            return IDS.EVENT_CHAPTER_NUMS;
        }

        /**
         * Same two-byte big-endian encoding as the catalogue count; getChapterNums reverses it and
         * returns 0 for null or empty input.
         */
        public static byte[] getParams(int num) {
            byte hByte = (byte) ((num & 0xFF00) >> 8);
            byte lByte = (byte) (num & 0x00FF);
            return new byte[]{hByte, lByte};
        }

        public static int getChapterNums(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                byte hByte = bytes[0];
                byte lByte = bytes[1];
                return ((hByte & 0xFF) << 8) + (lByte & 0xFF);
            }
            return 0;
        }

        public static String getEventName() {
            return "ReportChapterNums";
        }
    }

    public static class EventReportBookItemsHelper {
        /**
         * Returns the id widened to int. The byte is negative, so the value is -86, not 170, and
         * it equals IDS.EVENT_BOOK_ITEMS only because that byte widens the same way.
         */
        public static int getEventId() {
            return IDS.EVENT_BOOK_ITEMS;
        }

        /**
         * A fixed header of total count, current index and name length, one byte each, then the
         * UTF-8 book name. The counts keep only their low 8 bits and read back as signed, so
         * values above 127 come back negative. Example: 5, 2 and "ab" give 05 02 02 'a' 'b'.
         */
        public static byte[] getParams(int totalNum, int currentIndex, String bookName) {
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] bytes = new byte[1 + 1 + 1 + bookNameBytes.length];
                bytes[0] = (byte) totalNum;
                bytes[1] = (byte) currentIndex;
                bytes[2] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[3 + i] = bookNameBytes[i];
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static int getTotalNum(byte[] params) {
            if (params != null && params.length > 0) {
                return params[0];
            }
            return 0;
        }

        /**
         * A non-empty payload needs at least two bytes; null or empty input gives 0.
         */
        public static int getCurrentIndex(byte[] params) {
            if (params != null && params.length > 0) {
                return params[1];
            }
            return 0;
        }

        /**
         * The name starts at index 3, after the three header bytes, and its length comes from
         * index 2.
         */
        public static String getBookName(byte[] params) {
            if (params != null && params.length > 0) {
                int bookNameLen = params[2];
                try {
                    return new String(params, 3, bookNameLen, CHART_SET_NAME);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getEventName() {
            return "ReportBookItems";
        }
    }

    public static class EventReportCatalogueItemsHelper {

        public static byte getEventId() {
            return IDS.EVENT_CATALOGUE_ITEMS;
        }

        /**
         * Layout: book name with a one-byte length, total and current index as two big-endian
         * bytes each, catalogue name with a one-byte length, then one expanded-flag byte. Example:
         * "a", 300, 1, "b" and true give 01 'a' 01 2C 00 01 01 'b' 01, nine bytes.
         */
        public static byte[] getParams(String bookName, int totalNum, int currentIndex, String catalogueName,
                boolean isExpanded) {
            try {
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] catalogueNameBytes = catalogueName.getBytes(CHART_SET_NAME);
                int LEN = 1 + bookNameBytes.length + 2 + 2 + 1 + catalogueNameBytes.length + 1;
                byte[] bytes = new byte[LEN];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                int tmpStartIndex = 1 + bookNameBytes.length;
                bytes[tmpStartIndex] = (byte) ((totalNum & 0xFF00) >> 8);
                bytes[tmpStartIndex + 1] = (byte) (totalNum & 0x00FF);
                bytes[tmpStartIndex + 1 + 1] = (byte) ((currentIndex & 0xFF00) >> 8);
                bytes[tmpStartIndex + 1 + 1 + 1] = (byte) (currentIndex & 0x00FF);
                bytes[tmpStartIndex + 1 + 1 + 1 + 1] = (byte) catalogueNameBytes.length;

                // Recomputes the start of the catalogue text, past the name length byte, the name,
                // the four number bytes and the catalogue length byte.
                tmpStartIndex = 1 + bookNameBytes.length + 2 + 2 + 1;
                for (int i = 0; i < catalogueNameBytes.length; i++) {
                    bytes[tmpStartIndex + i] = catalogueNameBytes[i];
                }
                bytes[tmpStartIndex + catalogueNameBytes.length] = (byte) (isExpanded ? 0x01 : 0x00);
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static String getBookName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    try {
                        return new String(params, 1, bookNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }

        public static int getTotalNum(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    byte totalNumHByte = params[1 + bookNameLen];
                    byte totalNumLByte = params[1 + bookNameLen + 1];
                    return ((totalNumHByte & 0xFF) << 8) + (totalNumLByte & 0xFF);
                }
            }
            return 0;
        }

        public static int getCurrentIndex(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    byte currentIndexHByte = params[1 + bookNameLen + 1 + 1];
                    byte currentIndexLByte = params[1 + bookNameLen + 1 + 1 + 1];
                    return ((currentIndexHByte & 0xFF) << 8) + (currentIndexLByte & 0xFF);
                }
            }
            return 0;
        }

        public static String getCatalogueName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    // The catalogue length byte follows the book name and the four number bytes.
                    // It is index 6 in the example, and the text starts at 7.
                    int catalogueNameLen = params[1 + bookNameLen + 1 + 1 + 1 + 1];
                    try {
                        return new String(params, 1 + bookNameLen + 1 + 1 + 1 + 1 + 1, catalogueNameLen,
                                CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * The flag is always the last byte, so it is read from the end without parsing the names.
         */
        public static boolean isExpanded(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    byte isExpanded = params[totalLen - 1];
                    return isExpanded == 0x01;
                }
            }
            return false;
        }

        public static String getEventName() {
            return "ReportCatalogueItems";
        }
    }

    public static class EventReportChapterItemsHelper {

        public static byte getEventId() {
            return IDS.EVENT_CHAPTER_ITEMS;
        }

        /**
         * Layout: book and catalogue names with one-byte lengths, total and current index as two
         * big-endian bytes each, then the chapter name and the group key with one-byte lengths. A
         * null groupKey is sent as a single 00 length byte, which getGroupName turns back into "".
         * Example: "a", "", 2, 1, "c", null give 01 'a' 00 00 02 00 01 01 'c' 00.
         */
        public static byte[] getParams(String bookName, String catalogueName, int totalNum, int currentIndex,
                                       String chapterName, String groupKey) {

            try {
                if (groupKey == null) {
                    groupKey = "";
                }
                byte[] bookNameBytes = bookName.getBytes(CHART_SET_NAME);
                byte[] catalogueNameBytes = catalogueName.getBytes(CHART_SET_NAME);
                byte[] chapterNameBytes = chapterName.getBytes(CHART_SET_NAME);
                byte[] groupNameBytes = groupKey.getBytes(CHART_SET_NAME);
                int LEN = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length + 2 + 2 + 1 + chapterNameBytes.length
                        + 1 + groupNameBytes.length;
                byte[] bytes = new byte[LEN];
                bytes[0] = (byte) bookNameBytes.length;
                for (int i = 0; i < bookNameBytes.length; i++) {
                    bytes[i + 1] = bookNameBytes[i];
                }
                bytes[1 + bookNameBytes.length] = (byte) catalogueNameBytes.length;
                int tmpIndex = 1 + bookNameBytes.length + 1;
                for (int i = 0; i < catalogueNameBytes.length; i++) {
                    bytes[tmpIndex + i] = catalogueNameBytes[i];
                }
                tmpIndex += catalogueNameBytes.length;
                bytes[tmpIndex] = (byte) ((totalNum & 0xFF00) >> 8);
                bytes[tmpIndex + 1] = (byte) (totalNum & 0xFF);
                bytes[tmpIndex + 1 + 1] = (byte) ((currentIndex & 0xFF00) >> 8);
                bytes[tmpIndex + 1 + 1 + 1] = (byte) (currentIndex & 0xFF);
                bytes[tmpIndex + 1 + 1 + 1 + 1] = (byte) (chapterNameBytes.length);
                // The chapter text starts after the chapter length byte. This sum equals tmpIndex
                // + 5 from the lines above.
                tmpIndex = 1 + bookNameBytes.length + 1 + catalogueNameBytes.length + 2 + 2 + 1;
                for (int i = 0; i < chapterNameBytes.length; i++) {
                    bytes[tmpIndex + i] = chapterNameBytes[i];
                }
                // tmpIndex now points at the group length byte, so the group bytes start one past
                // it.
                tmpIndex += chapterNameBytes.length;
                bytes[tmpIndex] = (byte) groupNameBytes.length;
                for (int i = 0; i < groupNameBytes.length; i++) {
                    bytes[tmpIndex + 1 + i] = groupNameBytes[i];
                }
                return bytes;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;

        }

        public static String getBookName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    try {
                        return new String(params, 1, bookNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
            return null;
        }

        public static String getCatalogueName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];
                    try {
                        return new String(params, 1 + bookNameLen + 1, catalogueNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        public static int getTotalNum(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];

                    // The total sits right after the catalogue text. In the example it is indexes
                    // 3 and 4, giving 2, and the current index at 5 and 6 gives 1.
                    int totalNumHByte = params[1 + bookNameLen + 1 + catalogueNameLen];
                    int totalNumLByte = params[1 + bookNameLen + 1 + catalogueNameLen + 1];
                    return ((totalNumHByte & 0xFF) << 8) + (totalNumLByte & 0xFF);
                }
            }
            return 0;
        }

        public static int getCurrentIndex(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];

                    int currentIndexHByte = params[1 + bookNameLen + 1 + catalogueNameLen + 1 + 1];
                    int currentIndexLByte = params[1 + bookNameLen + 1 + catalogueNameLen + 1 + 1 + 1];

                    return ((currentIndexHByte & 0xFF) << 8) + (currentIndexLByte & 0xFF);
                }
            }
            return 0;
        }

        public static String getChapterName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];
                    // tmpindex is the chapter length byte, index 7 in the example. It holds 1, so
                    // the chapter text is the single byte at index 8.
                    int tmpindex = 1 + bookNameLen + 1 + catalogueNameLen + 2 + 2;
                    int chapterLen = params[tmpindex];
                    try {
                        return new String(params, tmpindex + 1, chapterLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Returns "" for null or empty input and for a zero group length. In the example the group
         * length byte is index 9 and holds 0.
         */
        public static String getGroupName(byte[] params) {
            if (params != null) {
                int totalLen = params.length;
                if (totalLen > 0) {
                    int bookNameLen = params[0];
                    int catalogueNameLen = params[1 + bookNameLen];
                    int tmpindex = 1 + bookNameLen + 1 + catalogueNameLen + 2 + 2;
                    int chapterLen = params[tmpindex];

                    int groupNameLen = params[tmpindex + chapterLen + 1];
                    try {
                        return groupNameLen == 0 ? ""
                                : new String(params, tmpindex + 1 + chapterLen + 1, groupNameLen, CHART_SET_NAME);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }

        public static String getEventName() {
            return "ReportChapterItems";
        }
    }
}
