/*
 * Checks that an XML file under the app's private files directory can be read by a pull parser
 * from start to end. It returns false when the file is missing, parsing fails or reading fails,
 * and reports each such failure through CrashReport with the file name attached. While reading, a
 * "package" start tag creates a new list, a "ylcs_jdwlj" start tag begins a Ylcs_jdwlj record,
 * known child tags fill its fields, and the record's end tag appends it. The records stay in
 * static fields and are only logged, not returned, so every call shares and overwrites the same
 * list and current record.
 */
package com.dortelor.logistics.Utils;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.dortelor.logistics.other.Ylcs_jdwlj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFormat {

	/**
	 * Created anew on each "package" start tag, so it holds only the records that follow the last
	 * such tag.
	 */
	private static List<Ylcs_jdwlj> list;   // 实体类列表
	/**
	 * Child tags write into whichever record was begun last, so they must come after a
	 * "ylcs_jdwlj" start tag.
	 */
	private static Ylcs_jdwlj yj;           // 当前解析的实体
	/**
	 *效验上传xml文件 是否完整
	 * @param context activity 对象
	 * @param sFile 文件全名称
	 * @return 文件能否正常解析
	 */
	public static boolean IsCorrectXmlFormat(Context context, String sFile){
		// Only the catch blocks clear this, so any file that reaches the end of the document
		// passes, whatever tags it holds.
		boolean bFile = true;
		FileInputStream in = null;

		try {
			File file = context.getFilesDir();// 应用文件目录
			// sFile is taken as relative to the files directory, e.g. "up/a.xml" becomes
			// filesDir/up/a.xml.
			String sdir = file.getAbsolutePath() + "/" + sFile;// 生成 dir+文件地址
			Log.i("dir","dir="+ sdir);
			XmlPullParserFactory factory= XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			in = new FileInputStream(sdir);
			parser.setInput(in,"UTF-8");
			int eventType = parser.getEventType();
			Log.i("shijiankeixing", String.valueOf(eventType));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, and the literal-first equals calls
				// below cope with that.
				String nodeName = parser.getName();
				switch (eventType) {
					// 开始元素事件
					case XmlPullParser.START_TAG:
						if ("package".equals(nodeName)) {
							list = new ArrayList<>();
						} else if ("ylcs_jdwlj".equals(nodeName)) {
							yj = new Ylcs_jdwlj();
							// pk and pkvalue are read by position from the first and second
							// attributes, so attribute order in the file decides which is which.
							yj.setPk(parser.getAttributeValue(0));
							yj.setPkvalue(parser.getAttributeValue(1));
						} else if ("jwid".equals(nodeName)) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, which next() below steps over. A child element that contains
							// further elements makes nextText throw, which fails the check.
							String jwid=parser.nextText();
							yj.setJwid(jwid);
						} else if ("ifid".equals(nodeName)) {
							String ifid=parser.nextText();
							yj.setIfid(ifid);
						} else if ("wpmc".equals(nodeName)) {
							String wpmc=parser.nextText();
							yj.setWpmc(wpmc);
						} else if ("wptz".equals(nodeName)) {
							String wptz=parser.nextText();
							yj.setWptz(wptz);
						} else if ("wpsl".equals(nodeName)) {
							String wpsl=parser.nextText();
							yj.setWpsl(wpsl);
						} else if ("wpzl".equals(nodeName)) {
							String wpzl=parser.nextText();
							yj.setWpzl(wpzl);
						} else if ("ydh".equals(nodeName)) {
							String ydh=parser.nextText();
							yj.setYdh(ydh);
						} else if ("jjsj".equals(nodeName)) {
							String jjsj=parser.nextText();
							yj.setJjsj(jjsj);
						} else if ("jjrsfz".equals(nodeName)) {
							String jjrsfz=parser.nextText();
							yj.setJjrsfz(jjrsfz);

						}else if ("jjdz".equals(nodeName)) {
							String jjdz=parser.nextText();
							yj.setJjdz(jjdz);

						}else if ("kdygh".equals(nodeName)) {
							String kdygh=parser.nextText();
							yj.setKdygh(kdygh);
						}else if ("remark".equals(nodeName)) {
							String remark=parser.nextText();
							yj.setRemark(remark);
						}else if ("sfzzp".equals(nodeName)) {
							String sfzzp=parser.nextText();
							yj.setSfzzp(sfzzp);
						}else if ("wpzp".equals(nodeName)) {
							String wpzp=parser.nextText();
							yj.setWpzp(wpzp);
							Log.i("zoudaol2",wpzp);
						}else if ("ydzp".equals(nodeName)) {
							String ydzp=parser.nextText();
							yj.setYdzp(ydzp);
							Log.i("zoudaol3",ydzp);
						}else if ("jd".equals(nodeName)) {
							String jd=parser.nextText();
							yj.setJd(jd);
							Log.i("zoudaol4",jd);
						}else if ("wd".equals(nodeName)) {
							String wd=parser.nextText();
							yj.setWd(wd);
							Log.i("zoudaol5",wd);
						}else if ("kyqk".equals(nodeName)) {
							String kyqk=parser.nextText();
							yj.setKyqk(kyqk);
							Log.i("zoudaol6",kyqk);
						}else if ("jjrxm".equals(nodeName)) {
							String jjrxm=parser.nextText();
							yj.setJjrxm(jjrxm);
							Log.i("zoudaol7",jjrxm);
						}else if ("jjrdz".equals(nodeName)) {
							String jjrdz=parser.nextText();
							yj.setJjrdz(jjrdz);
							Log.i("zoudaol8",jjrdz);
						}else if ("jjrdh".equals(nodeName)) {
							String jjrdh=parser.nextText();
							yj.setJjrdh(jjrdh);
							Log.i("zoudaol9",jjrdh);
						}else if ("sjrxm".equals(nodeName)) {
							String sjrxm=parser.nextText();
							yj.setSjrxm(sjrxm);
							Log.i("zoudaol10",sjrxm);
						}else if ("sjrdz".equals(nodeName)) {
							String sjrdz=parser.nextText();
							yj.setSjrdz(sjrdz);
							Log.i("zoudaol11",sjrdz);
						}else if ("sjrdh".equals(nodeName)) {
							String sjrdh=parser.nextText();
							yj.setSjrdh(sjrdh);
							Log.i("zoudaol12",sjrdh);
						}else if ("zjlx".equals(nodeName)) {
							String zjlx=parser.nextText();
							yj.setZjlx(zjlx);
							Log.i("zoudaol13",zjlx);
						}
						else if ("fwcs".equals(nodeName)) {
							String fwcs=parser.nextText();
							yj.setFwcs(fwcs);
							Log.i("zoudaol",fwcs);
						}
						break;
					// 结束元素事件
					case XmlPullParser.END_TAG:
						if ("ylcs_jdwlj".equals(nodeName)) {
							// Appending needs list to exist, so a "package" start tag must come
							// before the first record ends.
							list.add(yj);
						}
						break;
				}
				eventType = parser.next();
			}
			Log.i("list=",list.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bFile=false;
			CrashReport.postCatchedException(new Throwable("上传文件效验时，找不到文件异常 "+sFile, e));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i("aaaaaaaa","解析异常");
			bFile=false;
			CrashReport.postCatchedException(new Throwable("上传文件效验时，生成xml文件异常 "+sFile, e));
		} catch (IOException e) {
			e.printStackTrace();
			bFile=false;
			CrashReport.postCatchedException(new Throwable("上传文件效验时，IO流异常 "+sFile, e));
		} finally {
			// in stays null when creating the parser fails before the stream is opened.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bFile;
	}
}
