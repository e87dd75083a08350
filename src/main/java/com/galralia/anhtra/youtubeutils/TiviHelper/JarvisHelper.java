/*
 * Turns a spoken or typed phrase into a tab-separated key command string. processDataIn first
 * calls getKey, which normalizes the text through Jarvis and rewrites phrases from the
 * JarvisConstant tables into numbers. If the whole result parses as an integer, processDataIn
 * returns "key" plus that number. Otherwise it passes the raw input to getMulKey, which normalizes
 * it again through correctData, reads the first word as a mode (volume, channel, keyc or keye) and
 * builds a marker followed by key values. formatData is a separate helper that collapses
 * whitespace, and the methods share only the constant tables.
 */
package com.galralia.anhtra.youtubeutils.TiviHelper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class JarvisHelper {

    private static final String TAG = "JarvisHelper";

    public static final String TRIGGER="tivi";
    public static final String CHANNEL="channel";
    public static final String VOLUME="volume";
    public static final String DOWN="down";
    public static  final String UP="up";
    /**
     * First-word markers that make getMulKey copy the remaining words through unchanged, behind a
     * "keyC" or "keyE" marker.
     */
    public static  final String KEY_CONTINUE="keyc";
    public static final String KEY_END="keye";

    //key values
    public static final String ZERO_VAL ="16";
    public static final String ONE_VAL="7";
    public static final String TWO_VAL="8";
    public static final String THREE_VAL="9";
    public static final String FOUR_VAL="10";
    public static final String FIVE_VAL="11";
    public static final String SIX_VAL="12";
    public static final String SEVEN_VAL="13";
    public static final String EIGHT_VAL="14";
    public static final String NINE_VAL="15";
    /**
     * Key values getMulKey emits for the words up and down in channel and volume mode, while
     * OK_VAL closes each channel number entered digit by digit.
     */
    public static final String CHANNEL_UP_VAL="24";
    public static final String VOL_UP_VAL="22";
    public static final String CHANNEL_DOWN_VAL="36";
    public static final String VOL_DOWN_VAL="34";
    public static final String OK_VAL="26";

    /**
     * getMulKey reads this by position: index 0 selects the channel branch and index 1 the volume
     * branch, so reordering the entries swaps the two modes.
     */
    public static final String [] ArKeyWord={CHANNEL,VOLUME};
    /**
     * Indexed by digit value in getMulKey, so entry i must hold the key value of digit i, and the
     * ten entries cover every digit from 0 to 9.
     */
    public static final String []ArkeyValue={ZERO_VAL,ONE_VAL,TWO_VAL,THREE_VAL,FOUR_VAL,FIVE_VAL,SIX_VAL,SEVEN_VAL,EIGHT_VAL,NINE_VAL};


    /**
     * Splits on any run of whitespace, drops empty tokens and rejoins the rest with single spaces,
     * so "  tivi   channel  5 " gives "tivi channel 5". An all-blank input yields an empty string.
     */
    public static String formatData(String inputString)
    {
        String [] arInputString=inputString.split("\\s+");
        StringBuilder sb=new StringBuilder();
        for (int i=0; i<arInputString.length;i++)
        {
            // isEmpty filters out the empty first element that split returns when the input starts
            // with whitespace.
            if(!TextUtils.isEmpty(arInputString[i]))
                sb.append(arInputString[i].trim()+" ");

        }

        return sb.toString().trim();
    }

    /**
     * Returns null when getKey does. A result such as "25" that parses as an int becomes
     * "key\t25". Any other result falls through to getMulKey, which re-reads the original input
     * rather than getKey's output. Its list is then joined with tabs, so [keyM, 22, 22, 34]
     * becomes "keyM\t22\t22\t34", and the final trim removes the trailing tab.
     */
    public static String processDataIn(String inputString)
    {
        String strKey=getKey(inputString);

        if(strKey==null)
            return null;


        try{
            // Only the outcome of the parse matters: the parsed value is discarded and strKey is
            // returned as text. A signed form such as "+5" also counts as a number.
            Integer.parseInt(strKey);
            //should be a number
            return "key\t"+strKey;

        }catch (NumberFormatException e){
            //not a number, handle as a multi-key command

        }


        StringBuilder sb=new StringBuilder();
        ArrayList<String> arListVal=getMulKey(inputString);
        Iterator<String> itKeyVal=arListVal.iterator();
        while (itKeyVal.hasNext())
        {
            sb.append(itKeyVal.next()+"\t");
        }

        return sb.toString().trim();
    }

    /**
     * Returns null when correctData does. When the first word is none of the four modes it returns
     * an empty list, so the caller gets no marker at all.
     */
    public static ArrayList<String> getMulKey(String inputString)
    {
        String correctString=correctData(inputString);

        if(correctString==null)
            return null;

        ArrayList<String> arListKeyVal=new ArrayList<>();
        // The first word picks the mode. If the corrected text begins with whitespace, split
        // yields an empty first word and no branch matches.
        String [] arListKeyWord=correctString.split("\\s+");
        String strKeyWord=arListKeyWord[0];
        int i=1;
        if(strKeyWord.equals(ArKeyWord[1]))
        {
            arListKeyVal.add("keyM");
            while (i<arListKeyWord.length)
            {
                // Volume mode keeps only the words up and down and ignores anything else, so
                // "volume up up down" gives [keyM, VOL_UP_VAL, VOL_UP_VAL, VOL_DOWN_VAL].
                if(arListKeyWord[i].equals(UP))
                    arListKeyVal.add(VOL_UP_VAL);
                else if(arListKeyWord[i].equals(DOWN))
                    arListKeyVal.add(VOL_DOWN_VAL);
                i++;
            }
        }else if(strKeyWord.equals(ArKeyWord[0]))
        {
            arListKeyVal.add("keyM");
            while (i<arListKeyWord.length)
            {
                if(arListKeyWord[i].equals(UP))
                    arListKeyVal.add(CHANNEL_UP_VAL);
                else if(arListKeyWord[i].equals(DOWN))
                    arListKeyVal.add(CHANNEL_DOWN_VAL);
                else
                {
                    //map each digit of the channel number to its key value
                    for(int j=0;j<arListKeyWord[i].length();j++)
                    {
                        if(Character.isDigit(arListKeyWord[i].charAt(j)))
                        {
                            // isDigit admits any Unicode decimal digit, and getNumericValue maps
                            // each of those to 0 through 9, which keeps the index inside
                            // ArkeyValue.
                            int index=Character.getNumericValue(arListKeyWord[i].charAt(j));
                            if(index>-1)
                                arListKeyVal.add(ArkeyValue[index]);
                        }

                    }
                    // OK_VAL is appended once for every word other than up or down, even when that
                    // word holds no digit. So "channel 12" gives [keyM, ONE_VAL, TWO_VAL, OK_VAL],
                    // and "channel 12 5" adds FIVE_VAL and a second OK_VAL after that.
                    arListKeyVal.add(OK_VAL);
                }

                i++;
            }
        }else if(strKeyWord.equals(KEY_CONTINUE))
        {
            //keys to continue with
            arListKeyVal.add("keyC");
            while (i<arListKeyWord.length)
            {
                // Words after keyc are copied verbatim, with no mapping to key values.
                arListKeyVal.add(arListKeyWord[i]);
                i++;
            }
        }else if(strKeyWord.equals(KEY_END))
        {
            arListKeyVal.add("keyE");
            while (i<arListKeyWord.length)
            {
                // Same pass-through as keyc, but marked "keyE" instead.
                arListKeyVal.add(arListKeyWord[i]);
                i++;
            }

        }

        return arListKeyVal;
    }

    /**
     * Normalizes the text through Jarvis and returns null when its toString does. It then rewrites
     * synonym patterns to the four mode words in a fixed order: channel, volume, up, down. Each
     * entry is a regex passed to replaceAll, so it replaces every match anywhere in the text, and
     * each later table sees the output of the earlier ones.
     */
    private static String correctData(String inputString)
    {
        //normalize the grammar first, then process
        Jarvis jarCorrect=new Jarvis(inputString);
        inputString=jarCorrect.toString();
        if(inputString==null)
            return null;

        for(String str: JarvisConstant.ArChl)
            inputString=inputString.replaceAll(str,CHANNEL);

        for(String str:JarvisConstant.ArVol)
            inputString=inputString.replaceAll(str,VOLUME);

        for(String str:JarvisConstant.ArUp)
            inputString=inputString.replaceAll(str,UP);

        for(String str:JarvisConstant.ArDown)
            inputString=inputString.replaceAll(str,DOWN);

        return inputString;
    }
    
    

    /**
     * Uses the same Jarvis normalization and null return as correctData. It then replaces each
     * table's regex patterns with the number one above that table's index, for example Ar0 to "1"
     * and Ar24 to "25". The passes run in sequence on the running string, so a pattern can match
     * text an earlier pass produced. processDataIn treats the trimmed result as a direct key only
     * when the whole string parses as an integer.
     */
    public static String getKey(String inputString)
    {
        Jarvis jarCov=new Jarvis(inputString);
        inputString = jarCov.toString();
        if(inputString==null)
            return null;
        
        for(String str : JarvisConstant.Ar0)
        {
            inputString = inputString.replaceAll(str, "1");
        }
        for(String str : JarvisConstant.Ar2)
        {
            inputString = inputString.replaceAll(str, "3");
        }
        for(String str : JarvisConstant.Ar3)
        {
            inputString = inputString.replaceAll(str, "4");
        }
        for(String str : JarvisConstant.Ar4)
        {
            inputString = inputString.replaceAll(str, "5");
        }
        for(String str : JarvisConstant.Ar5)
        {
            inputString = inputString.replaceAll(str, "6");
        }
        for(String str : JarvisConstant.Ar6)
        {
            inputString = inputString.replaceAll(str, "7");
        }
        for(String str : JarvisConstant.Ar7)
        {
            inputString = inputString.replaceAll(str, "8");
        }
        for(String str : JarvisConstant.Ar8)
        {
            inputString = inputString.replaceAll(str, "9");
        }
        for(String str : JarvisConstant.Ar9)
        {
            inputString = inputString.replaceAll(str, "10");
        }
        for(String str : JarvisConstant.Ar10)
        {
            inputString = inputString.replaceAll(str, "11");
        }
        for(String str : JarvisConstant.Ar11)
        {
            inputString = inputString.replaceAll(str, "12");
        }
        for(String str : JarvisConstant.Ar12)
        {
            inputString = inputString.replaceAll(str, "13");
        }
        for(String str : JarvisConstant.Ar13)
        {
            inputString = inputString.replaceAll(str, "14");
        }
        for(String str : JarvisConstant.Ar14)
        {
            inputString = inputString.replaceAll(str, "15");
        }
        for(String str : JarvisConstant.Ar15)
        {
            inputString = inputString.replaceAll(str, "16");
        }
       
        for(String str : JarvisConstant.Ar16)
        {
            inputString = inputString.replaceAll(str, "17");
        }
       
        for(String str : JarvisConstant.Ar17)
        {
            inputString = inputString.replaceAll(str, "18");
        }
        
        for(String str : JarvisConstant.Ar18)
        {
            inputString = inputString.replaceAll(str, "19");
        }
        for(String str : JarvisConstant.Ar20)
        {
            inputString = inputString.replaceAll(str, "21");
        }
        for(String str : JarvisConstant.Ar21)
        {
            inputString = inputString.replaceAll(str, "22");
        }
        for(String str : JarvisConstant.Ar22)
        {
            inputString = inputString.replaceAll(str, "23");
        }
        for(String str : JarvisConstant.Ar23)
        {
            inputString = inputString.replaceAll(str, "24");
        }
        for(String str : JarvisConstant.Ar24)
        {
            inputString = inputString.replaceAll(str, "25");
        }
        for(String str : JarvisConstant.Ar25)
        {
            inputString = inputString.replaceAll(str, "26");
        }
        for(String str : JarvisConstant.Ar26)
        {
            inputString = inputString.replaceAll(str, "27");
        }
        for(String str : JarvisConstant.Ar28)
        {
            inputString = inputString.replaceAll(str, "29");
        }
        for(String str : JarvisConstant.Ar30)
        {
            inputString = inputString.replaceAll(str, "31");
        }
       
        for(String str : JarvisConstant.Ar32)
        {
            inputString = inputString.replaceAll(str, "33");
        }
        
        for(String str : JarvisConstant.Ar33)
        {
            inputString = inputString.replaceAll(str, "34");
        }
        for(String str : JarvisConstant.Ar34)
        {
            inputString = inputString.replaceAll(str, "35");
        }
        for(String str : JarvisConstant.Ar35)
        {
            inputString = inputString.replaceAll(str, "36");
        }
        for(String str : JarvisConstant.Ar36)
        {
            inputString = inputString.replaceAll(str, "37");
        }
        for(String str : JarvisConstant.Ar37)
        {
            inputString = inputString.replaceAll(str, "38");
        }
        for(String str : JarvisConstant.Ar38)
        {
            inputString = inputString.replaceAll(str, "39");
        }
        for(String str : JarvisConstant.Ar39)
        {
            inputString = inputString.replaceAll(str, "40");
        }
        for(String str : JarvisConstant.Ar40)
        {
            inputString = inputString.replaceAll(str, "41");
        }
        for(String str : JarvisConstant.Ar41)
        {
            inputString = inputString.replaceAll(str, "42");
        }
        for(String str : JarvisConstant.Ar42)
        {
            inputString = inputString.replaceAll(str, "43");
        }
        for(String str : JarvisConstant.Ar43)
        {
            inputString = inputString.replaceAll(str, "44");
        }
        for(String str : JarvisConstant.Ar44)
        {
            inputString = inputString.replaceAll(str, "45");
        }
        for(String str : JarvisConstant.Ar45)
        {
            inputString = inputString.replaceAll(str, "46");
        }
        for(String str : JarvisConstant.Ar46)
        {
            inputString = inputString.replaceAll(str, "47");
        }
        for(String str : JarvisConstant.Ar47)
        {
            inputString = inputString.replaceAll(str, "48");
        }
        for(String str : JarvisConstant.Ar48)
        {
            inputString = inputString.replaceAll(str, "49");
        }
        for(String str : JarvisConstant.Ar49)
        {
            inputString = inputString.replaceAll(str, "50");
        }
        for(String str : JarvisConstant.Ar50)
        {
            inputString = inputString.replaceAll(str, "51");
        }
        for(String str : JarvisConstant.Ar51)
        {
            inputString = inputString.replaceAll(str, "52");
        }
        for(String str : JarvisConstant.Ar52)
        {
            inputString = inputString.replaceAll(str, "53");
        }
        for(String str : JarvisConstant.Ar53)
        {
            inputString = inputString.replaceAll(str, "54");
        }
        for(String str : JarvisConstant.Ar54)
        {
            inputString = inputString.replaceAll(str, "55");
        }
        for(String str : JarvisConstant.Ar55)
        {
            inputString = inputString.replaceAll(str, "56");
        }
        for(String str : JarvisConstant.Ar56)
        {
            inputString = inputString.replaceAll(str, "57");
        }
        for(String str : JarvisConstant.Ar57)
        {
            inputString = inputString.replaceAll(str, "58");
        }
        for(String str : JarvisConstant.Ar58)
        {
            inputString = inputString.replaceAll(str, "59");
        }
        for(String str : JarvisConstant.Ar59)
        {
            inputString = inputString.replaceAll(str, "60");
        }
        for(String str : JarvisConstant.Ar60)
        {
            inputString = inputString.replaceAll(str, "61");
        }
        for(String str : JarvisConstant.Ar61)
        {
            inputString = inputString.replaceAll(str, "62");
        }
        for(String str : JarvisConstant.Ar62)
        {
            inputString = inputString.replaceAll(str, "63");
        }
        for(String str : JarvisConstant.Ar63)
        {
            inputString = inputString.replaceAll(str, "64");
        }
        for(String str : JarvisConstant.Ar64)
        {
            inputString = inputString.replaceAll(str, "65");
        }
        for(String str : JarvisConstant.Ar65)
        {
            inputString = inputString.replaceAll(str, "66");
        }
        for(String str : JarvisConstant.Ar66)
        {
            inputString = inputString.replaceAll(str, "67");
        }
        for(String str : JarvisConstant.Ar67)
        {
            inputString = inputString.replaceAll(str, "68");
        }
        // Ar19 and Ar31 run after every other table, so their patterns only see text that the
        // earlier passes left unchanged or produced.
        for(String str : JarvisConstant.Ar19)
        {
            inputString = inputString.replaceAll(str, "20");
        }
        for(String str : JarvisConstant.Ar31)
        {
            inputString = inputString.replaceAll(str, "32");
        }

        return inputString.trim();
    }
}
