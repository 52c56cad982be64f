/*
 * Determines the distribution channel the app was built for and keeps it, with the installed
 * version code, in an XML file in the app's files directory. The single instance runs checkFrom
 * when it is built. checkFrom reads the stored file; if the file is missing, it takes the channel
 * from the assets file and writes it. If the installed version code is higher than the stored one,
 * it rewrites the file with the new version and the same channel. getFrom returns the stored
 * channel, or rereads the assets file, or falls back to the built-in default.
 */
package com.baidu.weiwenda.utils;

import android.content.Context;

import com.baidu.weiwenda.controller.CheckVersionController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取产品渠道来源。
 * 
 * <p>
 * 产品分为各个渠道，如安卓市场、360市场、百度市场等等。主程序需要喝渠道来源绑定。
 * 
 */
public class ProductFromHelper {

    /** Assets文件夹下存放渠道来源的控制文件的名称。 */
	public static final String SOURCE_NAME = "channel";
	/** 本地目录下记录渠道来源和渠道版本号的文件名称。
	 * 客户端升级后，会更新该文件中的版本号。 */
	public static final String DEST_NAME = "from.cfg";
	/** Xml的tag：渠道版本号 */
	private static final String TAG_VERSIONCODE = "versionCode";
	/** Xml的tag：喝渠道来源 */
	private static final String TAG_FROM = "from";
	/** 默认的渠道来源 */
	private static final String DEFAULT_FROM = "1413b";
	/** Xml的tag：根节点 */
	private static final String TAG_CHANNEL = "channel";

	private static ProductFromHelper mInstance = null;

	private Context mContext = null;
	private Channel mChannel = null;
	private String mSourceFrom = null;
	private boolean mHasCheckFrom = false;

	private class Channel {
		/** 渠道来源 */
		public String mFrom;
		/** 渠道版本号 */
		public int mVersionCode;

		public Channel(String aFrom, int aVersionCode) {
			mFrom = aFrom;
			mVersionCode = aVersionCode;
		}
	}

	private ProductFromHelper(Context context) throws IllegalArgumentException {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		mContext = context;
		if (!mHasCheckFrom) {
			checkFrom();
		}
	}

	/**
	 * Synchronized so only one instance is built; the first caller's Context is kept and later
	 * ones are ignored, and a null first Context raises IllegalArgumentException.
	 */
	synchronized public static ProductFromHelper getInstance(Context aContext)
			throws IllegalArgumentException {
		if (mInstance == null) {
			mInstance = new ProductFromHelper(aContext);
		}
		return mInstance;
	}
/**
 * 获取渠道来源
 * 
 * 已有本地配置内容时返回其渠道来源，否则从Assets读取；读取失败时返回默认渠道来源
 * 
 * @return String 渠道来源
 */
	public String getFrom() {
		// The assets branch is reached only when checkFrom failed and left mChannel null; an
		// IOException there yields the default.
		String from = DEFAULT_FROM;
		if (mChannel != null) {
			from =  mChannel.mFrom;
		} else {
			try {
				from = getSourceFromFile();
			} catch (IOException e) {
				from = DEFAULT_FROM;
			}
		}
		return from; 
	}
/**
 * 读取本地的配置内容；本地没有配置文件时，从Assets读取并写入本地。
 * 当前版本号高于本地记录的版本号时，更新本地记录的版本号。
 */
	public void checkFrom() {
		Channel channelInFile = null;
		try {
			// Any exception here, including an XML parse error or a NumberFormatException from a
			// bad version number, lands in the catch below and leaves mChannel null.
			channelInFile = getChannelFromFile();
			
			if (channelInFile != null) {
				int curVersionCode = CheckVersionController.getAppVersionCode(mContext);
				// Only a newer install rewrites the file, and the channel recorded at first run is
				// kept: stored (X, 12) becomes (X, 15) after an upgrade to version 15.
				if (curVersionCode > channelInFile.mVersionCode) {
					Channel channel = new Channel(channelInFile.mFrom, curVersionCode);
					writeChannelToFile(channel);
					mChannel = channel;
				} else {
					mChannel = channelInFile;
				}
			} else {
				mChannel = new Channel(getSourceFromFile(), CheckVersionController
						.getAppVersionCode(mContext));
				writeChannelToFile(mChannel);
			}
		} catch (Exception e) {
			mChannel = null;
		}
		mHasCheckFrom = true;
	}
	/**
	 * 首命中缓存，若为空则，从Assets中读取配置内容
	 * @return
	 * @throws IOException
	 */
	private String getSourceFromFile() throws IOException {
		if (mSourceFrom == null) {
			InputStream ios = null;
			try {
				ios = mContext.getAssets().open(SOURCE_NAME);
				// Reads the whole asset in one call sized by available() and decodes it with the
				// platform default charset; the result is cached in mSourceFrom, so after one
				// success the asset is not opened again.
				int len = ios.available();
				byte[] fromByte = new byte[len];
				ios.read(fromByte);
				String sourceFrom = new String(fromByte);
				// Strips all whitespace, so a trailing newline in the asset does not become part
				// of the channel.
				mSourceFrom = sourceFrom.replaceAll("[\\s\n\r]", "");
			} finally {
				if (ios != null) {
					ios.close();
				}
			}
		}
		return mSourceFrom;
	}
	/**
	 * 获取本地记录的配置内容，为客户端当时读取的配置内容
	 * @return 配置内容
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private Channel getChannelFromFile() throws IOException,
			XmlPullParserException {

		Channel channel = null;
		File fileDir = mContext.getFilesDir();

		if (fileDir.exists()) {
			File channelFile = new File(fileDir, DEST_NAME);

			if (channelFile.exists()) {
				RandomAccessFile raf = new RandomAccessFile(channelFile, "r");
				if (raf != null) {
					byte[] fileByte;
					try {
						fileByte = new byte[(int) raf.length()];
						raf.readFully(fileByte);
					} finally {
						raf.close();
					}
					String channelContent = new String(fileByte);

					// 使用 s用Pull解析器解析XML
					XmlPullParserFactory pullFactory = XmlPullParserFactory
							.newInstance();
					XmlPullParser pullParser = pullFactory.newPullParser();
					pullParser.setInput(new StringReader(channelContent));

					// A start tag for from or versionCode arms a flag, and the next text event is
					// taken as that element's value, after which the flag is cleared.
					boolean isFrom = false;
					boolean isVersion = false;

					String from = null;
					String versionCode = null;

					while (true) {
						int event = pullParser.next();
						if (event != XmlPullParser.END_DOCUMENT) {
							if (event == XmlPullParser.START_TAG) {
								String tag = pullParser.getName();
								if (TAG_FROM.equals(tag)) {
									isFrom = true;
								} else if (TAG_VERSIONCODE.equals(tag)) {
									isVersion = true;
								}
							} else if (event == XmlPullParser.TEXT) {
								String curString = pullParser.getText();
								if (isFrom) {
									from = curString;
									isFrom = false;
								} else if (isVersion) {
									versionCode = curString;
									isVersion = false;
								}
							}
						} else {
							break;
						}
					}

					// Both values are required; a file missing either one returns null, which
					// checkFrom treats like no file and rewrites from assets.
					if (from != null && versionCode != null) {
						channel = new Channel(from, Integer
								.parseInt(versionCode));
					}
				}
			}
		}
		return channel;
	}
	/**
	 * 将配置内容写入到指定文件内
	 * @param channel 配置内容
	 * @throws IOException
	 */

	private void writeChannelToFile(Channel channel) throws IOException {
		if (channel == null) {
			return;
		}
		StringBuilder xml = new StringBuilder(100);
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(
				TAG_CHANNEL + ">");
		xml.append("<" + TAG_FROM + ">");
		xml.append(channel.mFrom);
		xml.append("</" + TAG_FROM + ">");
		xml.append("<" + TAG_VERSIONCODE + ">");
		xml.append(channel.mVersionCode);
		xml.append("</" + TAG_VERSIONCODE + ">");
		xml.append("</" + TAG_CHANNEL + ">");

		File fileDir = mContext.getFilesDir();
		if (fileDir.exists()) {
			File channelFile = new File(fileDir, DEST_NAME);
			// The old file is deleted before writing; if the files directory does not exist,
			// nothing is written and no error is raised.
			if (channelFile.exists()) {
				channelFile.delete();
			}
			FileWriter rw = new FileWriter(channelFile);
			rw.write(xml.toString());
			rw.close();
		}
	}

}
