/*
 * Fetches, caches and applies interstitial exit ad information through one shared manager. The XML
 * is kept in the private file "interstitial_exit_info_xml.xml" and in memory as xmlCache, with
 * adInfo as its parsed form. requestExitAd reuses these once a successful receive is recorded for
 * today, and otherwise asks the server. requestIntervalAd asks again once three days have passed
 * since the last showing. requestAd runs the download task and then either clears the cache and
 * refetches the file (type 1) or runs the exit report task (type 2); every outcome except a
 * response that applyAdResponse rejects ends in these steps.
 */
package com.co.garridor.sdk.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.co.garridor.sdk.a.AdHelper;
import com.co.garridor.sdk.g.AdInfoModel;
import com.co.garridor.sdk.g.AdResponse;
import com.co.garridor.sdk.h.AdInfoDownloadTask;
import com.co.garridor.sdk.h.AdInfoFetchTask;
import com.co.garridor.sdk.h.ExitReportTask;
import com.co.garridor.sdk.i.DeviceInfo;
import com.co.garridor.sdk.i.Logger;
import com.co.garridor.sdk.j.AdParser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 전면 광고 매니져 클래스
 *
 */
public final class ExitAdManager {
	/**
	 * Created lazily by getInstance and then reused, so all callers share xmlCache and adInfo.
	 */
	private static ExitAdManager instance;

	/**
	 * Starts as "" but clearCache sets it to null, so readers check for both.
	 */
	private String xmlCache = "";
	private AdInfoModel adInfo;

	/********************************
	 * ExitAdManager 얻기
	 * @return ExitAdManager
	 ********************************/
	public static ExitAdManager getInstance() {
		if(instance == null)
			instance = new ExitAdManager();

		return instance;
	}

	/********************************
	 * xmlCache, AdInfoModel 지우기
	 ********************************/
	public void clearCache() {
		// Clearing both forces the next requestExitAd to reread the file and reparse it.
		xmlCache = null;
		adInfo = null;
	}

	/********************************
	 * AdInfoModel 얻기
	 * @return AdInfoModel
	 ********************************/
	public AdInfoModel getAdInfo() {
		return this.adInfo;
	}

	/********************************
	 * 광고 정보 xml을 읽음(xml읽기 -> 광고정보로 파싱)
	 * @param context
	 ********************************/
	public void loadExitInfo(Context context) {
		try {
			long beginTime = System.currentTimeMillis();

			// An exception from this read leaves both fields unchanged, while one from parsing
			// keeps the new text with the old adInfo; either is swallowed.
			this.xmlCache = AdHelper.readFile(context, "interstitial_exit_info_xml.xml");

			Logger.log("infoXML Loading Time :" + (System.currentTimeMillis()-beginTime));
			beginTime = System.currentTimeMillis();
			// Unlike requestExitAd, this reparses even when adInfo is already set.
			this.adInfo = AdParser.parseAdInfo(xmlCache);
			Logger.log("adinfoRootModel Parsing Time :" + (System.currentTimeMillis() - beginTime));
		} catch (Exception e) {

		}

	}

	/********************************
	 * 당일 전면 광고 정보를 서버로부터 받음.
	 * @param context
	 ********************************/
	public void requestExitAd(Context context) {
		// Nothing is read, parsed or requested when the SD card check fails.
		if(!DeviceInfo.isSdCardAvailable()) {
			Log.e("ADSDK", "can not use SD Card");
			return;
		}

		ensureAsyncTaskLoaded();

		// When hasSuccessfulReceiveToday returns true, no request is sent. The XML is taken from
		// memory, or from the file if memory is empty, and then parsed and applied.
		if(DeviceInfo.hasSuccessfulReceiveToday(context)) {
			// 오늘 성공한 수신이 있는 경우
			Logger.log("오늘 첫 요청 아님(오늘 성공한 수신이 존재함)");

			if((xmlCache == null) || "".equals(xmlCache)) {	
				// 메모리 xml 데이터가 없으면
				xmlCache = AdHelper.readFile(context, "interstitial_exit_info_xml.xml");
			}

			if((xmlCache != null) && !"".equals(xmlCache)) {	
				// A non-null adInfo is reused as it is, even if xmlCache was just reloaded from
				// the file.
				if(adInfo == null) {
					// xml을 사용하기 위해 파싱
					adInfo = AdParser.parseAdInfo(xmlCache);
				}

				if(adInfo!=null) {
					// 정상적으로 파싱됬을 때
					Logger.log("정상 광고리스트 발견");

					AdHelper.applyAdInfo(adInfo);
				}
			}
		} else {
			// 오늘 성공한적이 없을 때(당일의 첫 수신)
			Date lastReceiveDate = DeviceInfo.getLastSuccessfulReceiveDate(context);

			// When no last-receive date comes back, no request is sent at all.
			if (lastReceiveDate != null) {
				Calendar lastReceiveCalendar = new GregorianCalendar();
				lastReceiveCalendar.setTime(lastReceiveDate);

				// 1970 means the stored time was the epoch. Both branches send the same type 1
				// request.
				if(lastReceiveCalendar.get(Calendar.YEAR) == 1970) {
					Logger.log("금일 첫 요청 리스트요청시작(이전요청기록 없음)");

					requestAd(context, 1);
				} else {
					Logger.log("재 요청 인터벌 처리하지 않음");					
					requestAd(context, 1);					
				}
			}
		}
	}

	/********************************
	 * 광고 주기에 따라 이전에 뷰된 시간과 현재 시간의 경과 일수를 구해
	 * 서버로부터 광고 정보를 받아옴.
	 * @param context
	 ********************************/
    public void requestIntervalAd(Context context) {
    	if(!DeviceInfo.isSdCardAvailable()) {
			Log.e("ADSDK", "can not use SD Card");
            return;
        }

    	ensureAsyncTaskLoaded();

        // A stored value of -1 requests at once, and a positive time requests only when its day
        // gap to now is at least 3; 0 or any other negative value only logs.
        final long lastShownTimeStamp = AdHelper.getLastShownTime();
        final Date currentDate = new Date(System.currentTimeMillis());
        if(lastShownTimeStamp==-1) {
            requestAd(context, 2);            
        } else if(lastShownTimeStamp > 0) {
            final Date lastShownDate = new Date(lastShownTimeStamp);
            final int gap = DeviceInfo.getDayGap(lastShownDate, currentDate);
            
            // If getDayGap returns 2, only the log runs; at 3 or more, a type 2 request is sent.
            if(gap >= 3) {
	            requestAd(context, 2);
	        } else {
	        	Logger.log("인터벌이 지나지 않음 gap:"+gap + " 설정된 interval:" + 3);
	        }
        } else {
        	Logger.log(" lastShownTimeStamp이 unknown "+"  interval:"+3+" 최종노출시간:" + DeviceInfo.formatTime(lastShownTimeStamp));
        }
    }
    
    /********************************
     * 서버로부터 광고 정보를 받아옴
     * @param context
     * @param requestType 1: 전면 광고 정보 다시 받기, 2: 인터벌 요청
     ********************************/
    private void requestAd(final Context context, final int requestType) {
		// The callbacks capture context and requestType, so each finished download acts on the
		// type it was started with.
		AdInfoDownloadTask task = new AdInfoDownloadTask(context, new AdInfoDownloadTask.RequestCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					AdResponse response = AdParser.parseResponse(result);
					
					// When applyAdResponse returns false, neither branch runs: the cache and file
					// are kept and no report is sent.
					if (AdHelper.applyAdResponse(context, response)) {
						if (requestType == 1) {							
							// Memory and file are both dropped, so loadExitInfo in the fetch
							// callback works only from the newly fetched file.
							ExitAdManager.getInstance().clearCache();

							try {
								context.deleteFile("interstitial_exit_info_xml.xml");
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception ex) {
									
								}
							}

				            final AdInfoFetchTask exitAdTask = new AdInfoFetchTask(context, new AdInfoFetchTask.FetchCallback() {
				                @Override
				                public void onFetched(Context context, String result) {
				                	
				                	// A null result leaves the cleared cache empty; otherwise the
				                	// file is reloaded into memory and the freshly parsed info is
				                	// applied.
				                	if (result != null) {
				                		ExitAdManager.getInstance().loadExitInfo(context);	
				                		AdHelper.applyAdInfo(getAdInfo());
				                	}
				                }

				                @Override
				                public void onFailed(Context context) {	                	
				                }
				            });
				            
				            // Each fetch task has prepare called before execute, in that order.
				            exitAdTask.prepare();
				            exitAdTask.execute();
						} else if (requestType == 2) {
							// On success the report does nothing; on failure it stamps the last
							// shown time with now and sets the sub flag, which restarts the
							// three-day wait that requestIntervalAd checks.
							ExitReportTask reportTask = new ExitReportTask(context, new ExitReportTask.ReportCallback() {
								
								public void onSuccess(String result) {
								}
								
								public void onFailure() {
									AdHelper.setLastShownTime(context, System.currentTimeMillis()); //시간 갱신
									AdHelper.setSubIsin(context, true); //경과시간중임을 체크
								}
								
							});
							reportTask.execute();
						}						
					}

				} catch (Exception e) {
					// A parse or apply exception takes the same type-specific steps as a success,
					// without the applyAdResponse check, so a bad response still triggers the
					// refetch or the report.
					if (requestType == 1) {
						ExitAdManager.getInstance().clearCache();
						
						try {
							context.deleteFile("interstitial_exit_info_xml.xml");
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
							} catch (Exception ex) {
								
							}
						}

			            final AdInfoFetchTask exitAdTask = new AdInfoFetchTask(context, new AdInfoFetchTask.FetchCallback() {
			                @Override
			                public void onFetched(Context context, String result) {
			                	if (result != null) {
			                		ExitAdManager.getInstance().loadExitInfo(context);	
			                		AdHelper.applyAdInfo(getAdInfo());
			                	}
			                }

			                @Override
			                public void onFailed(Context context) {	                	
			                }
			            });
			            
			            exitAdTask.prepare();
			            exitAdTask.execute();						
					} else if (requestType == 2) {
						ExitReportTask reportTask = new ExitReportTask(context, new ExitReportTask.ReportCallback() {
							
							public void onSuccess(String result) {
							}
							
							public void onFailure() {
								AdHelper.setLastShownTime(context, System.currentTimeMillis()); //시간 갱신
								AdHelper.setSubIsin(context, true); //경과시간중임을 체크
							}
							
						});
						reportTask.execute();
					}
				}
			}

			@Override
			public void onFailure() {
				Logger.log("errrr");
				
				// A failed download also runs the refetch or the report, so for type 1 the cached
				// exit info is still dropped and fetched again.
				if (requestType == 1) {
					ExitAdManager.getInstance().clearCache();
					
					try {
						context.deleteFile("interstitial_exit_info_xml.xml");
					} catch (Exception e1) {
						try {
							e1.printStackTrace();
						} catch (Exception ex) {
							
						}
					}

		            final AdInfoFetchTask exitAdTask = new AdInfoFetchTask(context, new AdInfoFetchTask.FetchCallback() {
		                @Override
		                public void onFetched(Context context, String result) {
		                	if (result != null) {
		                		ExitAdManager.getInstance().loadExitInfo(context);	
		                		AdHelper.applyAdInfo(getAdInfo());
		                	} 
		                }

		                @Override
		                public void onFailed(Context context) {	                	
		                }
		            });
		            
		            exitAdTask.prepare();
		            exitAdTask.execute();						
				} else if (requestType == 2) {
					ExitReportTask reportTask = new ExitReportTask(context, new ExitReportTask.ReportCallback() {
						
						public void onSuccess(String result) {
						}
						
						public void onFailure() {
							AdHelper.setLastShownTime(context, System.currentTimeMillis()); //시간 갱신
							AdHelper.setSubIsin(context, true); //경과시간중임을 체크
						}
						
					});
					reportTask.execute();
				}				
			}
		});

		task.execute();
    }

    /********************************
     * AsyncTask 로딩
     ********************************/
    private static void ensureAsyncTaskLoaded() {
        try {
            // 메인 스레드에서 AsyncTask 클래스를 로드
            new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						// Class.forName with one argument also initializes the class, so its
						// static setup runs on the main thread.
						Class.forName("android.os.AsyncTask");
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
            });
        } catch (Exception e) {

        }
    }
}
