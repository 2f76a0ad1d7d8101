package com.co.garridor.sdk.j;

import android.util.Xml;

import com.co.garridor.sdk.g.AdInfoModel;
import com.co.garridor.sdk.g.AdResponse;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 광고 xml 파서
 *
 */
public final class AdParser {
	/********************************
	 * 전면 광고 정보 파싱
	 * <adInfo><ad id="" image="" link=""/>...</adInfo>
	 * @param xml
	 * @return AdInfoModel
	 ********************************/
	public static AdInfoModel parseAdInfo(String xml) {
		try {
			XmlPullParser parser = open(xml, "adInfo");
			List<AdInfoModel.Ad> ads = new ArrayList<AdInfoModel.Ad>();

			// nextTag skips whitespace and stops at the next tag. The loop ends at </adInfo>, so
			// an <adInfo/> with no children gives an empty list.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				// A child other than ad, or text between tags, throws and fails the whole parse.
				parser.require(XmlPullParser.START_TAG, null, "ad");
				ads.add(new AdInfoModel.Ad(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "image"), parser.getAttributeValue(null, "link")));
				// ad must be empty, because this call has to land on its end tag before the loop
				// looks for the next ad.
				parser.nextTag();	// </ad>
			}

			return new AdInfoModel(ads);
		} catch (Exception e) {
			// Every parse error, including null input, becomes an IllegalArgumentException that
			// keeps the cause.
			throw new IllegalArgumentException("adInfo xml", e);
		}
	}

	/********************************
	 * 게이트웨이 응답 파싱
	 * <response result="OK" adUrl="" reportUrl=""/>
	 * @param xml
	 * @return AdResponse
	 ********************************/
	public static AdResponse parseResponse(String xml) {
		try {
			XmlPullParser parser = open(xml, "response");

			// Only the root's attributes are read. Nothing after the root start tag is parsed.
			return new AdResponse(parser.getAttributeValue(null, "result"), parser.getAttributeValue(null, "adUrl"), parser.getAttributeValue(null, "reportUrl"));
		} catch (Exception e) {
			throw new IllegalArgumentException("response xml", e);
		}
	}

	/********************************
	 * 파서를 열고 root 태그까지 이동
	 * @param xml
	 * @param root root 태그명
	 * @return root에 위치한 파서
	 ********************************/
	private static XmlPullParser open(String xml, String root) throws Exception {
		// Anything but whitespace before the root, or another root, throws.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// This skips the XML declaration and any leading whitespace to reach the first tag.
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, root);

		return parser;
	}
}
