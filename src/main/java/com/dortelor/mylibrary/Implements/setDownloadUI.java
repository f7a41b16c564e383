/*
 * Declares the setters a download screen offers for styling its title bar, logo, body text,
 * progress bar and confirm button.
 */
package com.dortelor.mylibrary.Implements;

public interface setDownloadUI {

    void initTitleBar(String titleName, int tImage, String tForward, int tBg);

    /**
     * Overloads share a name, so the parameter list alone decides whether text and image or width
     * and height are being set.
     */
    void initTitleBar(int titleW, int titleH);

    void initTitleName(int titleTextSize, int titleTextColor);

    void initTitleForward(int forwardTextSize, int forwardTextColor);

    void initTitleImage(int imageW, int imageH);

    void setLogo(int logo);

    void setLogo(int logoW, int logoH);

    void setTextContent(int ContentSize, int ContentColor);

    void setTextPbprogress(int textPbprogressSize, int textPbprogressColor);

    void setPbprogress(int PbprogressW, int PbprogressH, int PbprogressC);

    void setButtonok(String ButtonokText, int ButtonokTextSize, int ButtonokTextColor, int ButtonokTextBgColor);

}
