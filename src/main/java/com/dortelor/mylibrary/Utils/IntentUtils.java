/*
 * Collects optional styling for a screen and hands it over as Intent extras. Each setter stores
 * its values in fields and raises that group's boolean flag. The values stay in this instance
 * until they are written out, so setters must run before the Intent is filled. There are two ways
 * to write them: the per-group Intent overloads copy a group's current fields and flag
 * unconditionally, while setUpDateActivity copies only flagged groups and then lowers their flags.
 * The reading side must use the same key strings and extra types.
 */
package com.dortelor.mylibrary.Utils;

import android.content.Intent;

public class IntentUtils {

    /**
     * Each b-prefixed flag records whether its group's setter has run since the last
     * setUpDateActivity; it starts false and is sent alongside the values so the receiver can tell
     * set values from defaults.
     */
    private boolean bTitleBar = false;
    private String titleName;
    private int tImage;
    private String tForward;
    private int tBg;

    private boolean bTitleBarWH = false;
    private int titleW;
    private int titleH;

    private boolean bTitleName = false;
    /**
     * Sizes for title, content, progress text and button are floats here, so they travel as float
     * extras and must be read back as floats, while widths, heights and colors travel as ints.
     */
    private float titleSize;
    private int titleColor;

    private boolean bTitleForward = false;
    private int forwardSize;
    private int forwardColor;

    private boolean bTitleImage = false;
    private int imageW;
    private int imageH;

    private boolean bLogo = false;
    private int logo;

    private boolean bLogoWH = false;
    private int logoW;
    private int logoH;

    private boolean bTextContent = false;
    private float textContentSize;
    private int textContentColor;

    private boolean bTextPbprogress = false;
    private float textPbprogressSize;
    private int textPbprogressColor;

    private boolean bPbprogress = false;
    private int pbprogressW;
    private int pbprogressH;
    private int pbprogressC;

    private boolean bButtonok = false;
    private String buttonokText;
    private float buttonokSize;
    private int buttonokColor;
    private int buttonokBgColor;


    /**
     * Setter overload of the title-text group; Java picks it or the Intent overload below by
     * argument types, so both share one name.
     */
    public void initTitleBar(String titleName, int tImage, String tForward, int tBg) {
        this.bTitleBar = true;
        this.titleName = titleName;
        this.tImage = tImage;
        this.tForward = tForward;
        this.tBg = tBg;
    }

    /**
     * Writes the title group whether or not its setter ran; unset fields go out as a null string
     * and zero ints with bTitleBar false.
     */
    public void initTitleBar(Intent intent) {
        intent.putExtra("bTitleBar", bTitleBar);
        intent.putExtra("titleName", titleName);
        intent.putExtra("tImage", tImage);
        intent.putExtra("tForward", tForward);
        intent.putExtra("tBg", tBg);
    }

    public void initTitleBar(int titleW, int titleH) {
        this.bTitleBarWH = true;
        this.titleW = titleW;
        this.titleH = titleH;
    }

    /**
     * Has its own name because initTitleBar(Intent) already serves the title-text group; the keys
     * match those setUpDateActivity uses for this group.
     */
    public void initTitleBarWH(Intent intent) {
        intent.putExtra("titleW", titleW);
        intent.putExtra("titleH", titleH);
        intent.putExtra("bTitleBarWH", bTitleBarWH);
    }

    public void initTitleName(float titleSize, int titleColor) {
        this.bTitleName = true;
        this.titleSize = titleSize;
        this.titleColor = titleColor;
    }

    public void initTitleName(Intent intent) {
        intent.putExtra("titleSize", titleSize);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("bTitleName", bTitleName);
    }

    public void initTitleForward(int forwardSize, int forwardColor) {
        this.bTitleForward = true;
        this.forwardSize = forwardSize;
        this.forwardColor = forwardColor;
    }

    public void initTitleForward(Intent intent) {
        intent.putExtra("forwardSize", forwardSize);
        intent.putExtra("forwardColor", forwardColor);
        intent.putExtra("bTitleForward", bTitleForward);
    }

    public void initTitleImage(int imageW, int imageH) {
        this.bTitleImage = true;
        this.imageW = imageW;
        this.imageH = imageH;
    }

    public void initTitleImage(Intent intent) {
        intent.putExtra("imageW", imageW);
        intent.putExtra("imageH", imageH);
        intent.putExtra("bTitleImage", bTitleImage);
    }

    /**
     * With one int this stores the logo value and raises bLogo; with two it stores logoW and logoH
     * under the separate flag bLogoWH.
     */
    public void setLogo(int logo) {
        this.bLogo = true;
        this.logo = logo;
    }

    public void setLogo(Intent intent) {
        intent.putExtra("logo", logo);
        intent.putExtra("bLogo", bLogo);
    }

    public void setLogo(int logoW, int logoH) {
        this.bLogoWH = true;
        this.logoW = logoW;
        this.logoH = logoH;
    }

    public void setLogoWH(Intent intent) {
        intent.putExtra("logoW", logoW);
        intent.putExtra("logoH", logoH);
        intent.putExtra("bLogoWH", bLogoWH);
    }

    /**
     * Stored in the fields textContentSize and textContentColor but sent under the keys
     * ContentSize and ContentColor.
     */
    public void setTextContent(float ContentSize, int ContentColor) {
        this.bTextContent = true;

        this.textContentSize = ContentSize;
        this.textContentColor = ContentColor;
    }

    public void setTextContent(Intent intent) {
        intent.putExtra("ContentSize", textContentSize);
        intent.putExtra("ContentColor", textContentColor);
        intent.putExtra("bTextContent", bTextContent);
    }


    public void setTextPbprogress(float PbprogressSize, int PbprocessColor) {
        this.bTextPbprogress = true;

        this.textPbprogressSize = PbprogressSize;
        this.textPbprogressColor = PbprocessColor;
    }

    public void setTextPbprogress(Intent intent) {
        intent.putExtra("textPbprogressSize", textPbprogressSize);
        intent.putExtra("textPbprogressColor", textPbprogressColor);
        intent.putExtra("bTextPbprogress", bTextPbprogress);
    }


    public void setPbprogress(int PbprogressW, int PbprogressH, int PbprogressC) {
        this.bPbprogress = true;
        this.pbprogressW = PbprogressW;
        this.pbprogressH = PbprogressH;
        this.pbprogressC = PbprogressC;
    }

    /**
     * The flag for this group goes out under the key Pbprogress, not bPbprogress, both here and in
     * setUpDateActivity.
     */
    public void setPbprogress(Intent intent) {
        intent.putExtra("PbprogressW", pbprogressW);
        intent.putExtra("PbprogressH", pbprogressH);
        intent.putExtra("PbprogressC", pbprogressC);
        intent.putExtra("Pbprogress", bPbprogress);
    }

    public void setButtonok(String ButtonokText, float ButtonokSize, int ButtonokColor, int ButtonokBgColor) {
        this.bButtonok = true;

        this.buttonokText = ButtonokText;
        this.buttonokSize = ButtonokSize;
        this.buttonokColor = ButtonokColor;
        this.buttonokBgColor = ButtonokBgColor;
    }

    /**
     * The size travels as a float under ButtonokTextSize, and the colors under ButtonokTextColor
     * and ButtonokTextBgColor, which differ from the field names.
     */
    public void setButtonok(Intent intent) {
        intent.putExtra("ButtonokText", buttonokText);
        intent.putExtra("ButtonokTextSize", buttonokSize);
        intent.putExtra("ButtonokTextColor", buttonokColor);
        intent.putExtra("ButtonokTextBgColor", buttonokBgColor);
        intent.putExtra("bButtonok", bButtonok);
    }


    /**
     * Writes only groups whose flag is set, then clears each flag it wrote, so a second call with
     * no setters in between adds nothing. Example: after setLogo(5), a first call puts logo 5 and
     * bLogo true; a second call puts no logo keys; a later setLogo(Intent) still puts logo 5 but
     * with bLogo false, since clearing lowers the flag and keeps the value.
     */
    public void setUpDateActivity(Intent intent) {
        // Each block tests only its own flag, so any subset of groups may be sent.
        if (bTitleBar) {
            intent.putExtra("bTitleBar", bTitleBar);
            intent.putExtra("titleName", titleName);
            intent.putExtra("tImage", tImage);
            intent.putExtra("tForward", tForward);
            intent.putExtra("tBg", tBg);
            // The flag is put before it is cleared, so the Intent receives true.
            bTitleBar = false;
        }
        if (bTitleBarWH) {
            intent.putExtra("titleW", titleW);
            intent.putExtra("titleH", titleH);
            intent.putExtra("bTitleBarWH", bTitleBarWH);
            bTitleBarWH = false;
        }
        if (bTitleName) {
            intent.putExtra("titleSize", titleSize);
            intent.putExtra("titleColor", titleColor);
            intent.putExtra("bTitleName", bTitleName);
            bTitleName = false;
        }
        if (bTitleForward) {
            intent.putExtra("forwardSize", forwardSize);
            intent.putExtra("forwardColor", forwardColor);
            intent.putExtra("bTitleForward", bTitleForward);
            bTitleForward = false;
        }
        if (bTitleImage) {
            intent.putExtra("imageW", imageW);
            intent.putExtra("imageH", imageH);
            intent.putExtra("bTitleImage", bTitleImage);
            bTitleImage = false;
        }
        if (bLogo) {
            intent.putExtra("logo", logo);
            intent.putExtra("bLogo", bLogo);
            bLogo = false;
        }
        if (bLogoWH) {
            intent.putExtra("logoW", logoW);
            intent.putExtra("logoH", logoH);
            intent.putExtra("bLogoWH", bLogoWH);
            bLogoWH = false;
        }


        if (bTextContent) {
            intent.putExtra("ContentSize", textContentSize);
            intent.putExtra("ContentColor", textContentColor);
            intent.putExtra("bTextContent", bTextContent);
            bTextContent = false;
        }

        if (bTextPbprogress) {
            intent.putExtra("textPbprogressSize", textPbprogressSize);
            intent.putExtra("textPbprogressColor", textPbprogressColor);
            intent.putExtra("bTextPbprogress", bTextPbprogress);
            bTextPbprogress = false;
        }

        if (bPbprogress) {
            intent.putExtra("PbprogressW", pbprogressW);
            intent.putExtra("PbprogressH", pbprogressH);
            intent.putExtra("PbprogressC", pbprogressC);
            intent.putExtra("Pbprogress", bPbprogress);
            bPbprogress = false;
        }

        if (bButtonok) {
            intent.putExtra("ButtonokText", buttonokText);
            intent.putExtra("ButtonokTextSize", buttonokSize);
            intent.putExtra("ButtonokTextColor", buttonokColor);
            intent.putExtra("ButtonokTextBgColor", buttonokBgColor);
            intent.putExtra("bButtonok", bButtonok);
            bButtonok = false;
        }
    }

}
