/*
 * Fetches XML feeds over HTTP(S) and turns them into column-style data for an access-point list,
 * one client's details, connection-log dates and connection-log messages. Each public parse method
 * builds a new inner parser, calls init and then parse, and returns the HTTP status that parser
 * reports. For encrypted connections, init replaces the process-wide HttpsURLConnection defaults.
 * The inner parsers get tags through checkTag and start, and store each field in its own
 * dataInteger or dataString column, so index i across all columns forms one record. Time tags
 * share the outer instance's date, date_string, offset and time_format, and sortAPlist presents
 * the access-point columns as a sortable List.
 */
package com.tools;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import velbetor.lib.xmlFeedParser;

import org.apache.commons.codec.binary.Base64;

public class XmlParser {

	/**
	 * Scratch values shared by every inner parser of one XmlParser and overwritten on each time
	 * tag; they hold nothing meaningful between tags.
	 */
	Date date;
	String date_string = "";
	/**
	 * Raw offset of the default time zone in milliseconds, read once when the object is built;
	 * getRawOffset excludes daylight saving, and a later zone change is not picked up.
	 */
	long offset = TimeZone.getDefault().getRawOffset(); 
	/**
	 * kk prints hours from 1 to 24, which is why the time handlers rewrite a leading 24: to 00:.
	 */
	String time_format = "MM/dd   kk:mm";		  
	/**
	 * These start as unencrypted, unparsed instances, so callers can read the fields before the
	 * first parse call.
	 */
	public parseAplist aplist = new parseAplist(false);
	public parseClientInfo clientInfo = new parseClientInfo(false);
	public parseLogDate connectionlogDate = new parseLogDate(false);
	public parseLogData connectionlogData = new parseLogData(false, false);

	/**
	 * Parses into a throwaway parser and adopts its columns only on HTTP 200, so a failed request
	 * leaves the earlier list in place.
	 */
	public int parseAplist(String url, String username, String password, String root, boolean isPhone, boolean encrypted_connection_flag) {
		
		parseAplist tmp = new parseAplist(encrypted_connection_flag);
		tmp.init();
		tmp.parse(url, username, password, root, encrypted_connection_flag);	
		if(tmp.getHttpResult() == 200) {			
			// copyData takes tmp's column objects by reference, so afterwards aplist and tmp share
			// the same columns.
			aplist.copyData(tmp);
		}
		// When the list has no rows, after an empty 200 response or after a failure with no
		// earlier data, a placeholder row with status -3 is added so the view has at least one
		// row. Emptiness is checked on mac because rows are counted on their mac tag.
		if(aplist.mac.getLength() == 0) {
			aplist.addEmptyData(-3);
		}
		// Returns the new attempt's status even when the old data was kept.
		return tmp.getHttpResult();
	}
	
	public int parseClientInfo(String url, String username, String password, String root, boolean encrypted_connection_flag) {
		// Unlike the ap_list call, the earlier client data is dropped on every call, whatever the
		// HTTP result.
		clientInfo = new parseClientInfo(encrypted_connection_flag);
		clientInfo.init();
		clientInfo.parse(url, username, password, root, encrypted_connection_flag);
		return clientInfo.getHttpResult();
	}
	
	public int parseLogDate(String url, String username, String password, String root, boolean encrypted_connection_flag) {
		// The earlier log dates are dropped on every call, as with the client info.
		connectionlogDate = new parseLogDate(encrypted_connection_flag);
		connectionlogDate.init();
		connectionlogDate.parse(url, username, password, root, encrypted_connection_flag);
		return connectionlogDate.getHttpResult();		
	}

	public int parseLogData(String url, String username, String password, String root, boolean encrypted_connection_flag, boolean isPhone) {
				
		// isPhone is passed to the parser's constructor; the earlier log data is dropped on every
		// call.
		connectionlogData = new parseLogData(encrypted_connection_flag, isPhone);
		connectionlogData.init();
		connectionlogData.parse(url, username, password, root, encrypted_connection_flag);
		return connectionlogData.getHttpResult();		
	}
	
	/**
	 * List view over the parallel columns of a parseAplist. Row i is built from index i of every
	 * column and written back to all of them, so sorting it with Collections.sort, which writes
	 * back through set, keeps the columns aligned.
	 */
	public class sortAPlist extends AbstractList {
	
	    parseAplist p;

	    sortAPlist(parseAplist p) {
	        this.p = p;
	    }

	    @Override
	    public Object get(int location) {
	    	// Builds a new item on each call; changing the returned item has no effect on the
	    	// columns until it is passed to set.
	    	return new item(p.sn.getData(location),
	    					p.map.getData(location),	    					
        					p.x_axis.getData(location),        					
        					p.y_axis.getData(location),        					        					
        					p.model.getData(location),        					        					
	    					p.status.getData(location),
	    					p.name.getData(location),
	    					p.ip.getData(location),	    					
	    					p.mac.getData(location),
	    					p.uptime.getData(location),	    					
	    					p.stime.getData(location),
	    					p.dStime.getData(location),
	    					p.etime.getData(location),
	    					p.dEtime.getData(location),
	    					p.client.getData(location)
	    					);
	    }

	    @Override
	    public int size() {
	        // The row count comes from the status column alone, so every other column must have at
	        // least as many entries.
	        return p.status.getLength();
	    }

	    @Override
	    public Object set(int location, Object object) {
	    	item item = (item) object;
	        // Read before the writes so that the earlier row can be returned, as List.set
	        // requires.
	        item old = (item) get(location);	
	        p.sn.updateData(location, item.sn);
	        p.map.updateData(location, item.map);	        
	        p.x_axis.updateData(location, item.x_axis);	        
	        p.y_axis.updateData(location, item.y_axis);	        
	        p.model.updateData(location, item.model);	        	        
	        p.status.updateData(location, item.status);	        	        
	        p.name.updateData(location, item.name);	        
	        p.ip.updateData(location, item.ip);
	        p.mac.updateData(location, item.mac);
	        p.uptime.updateData(location, item.uptime);
	        p.stime.updateData(location, item.stime);
	        p.dStime.updateData(location, item.dStime);
	        p.etime.updateData(location, item.etime);
	        p.dEtime.updateData(location, item.dEtime);	        	        	        	        	        
	        p.client.updateData(location, item.client);
	        return old;
	    }

	    /**
	     * Snapshot of one access-point row; the constructor's field order matches the column order
	     * used by get.
	     */
	    public class item implements Comparable<item> {
	    	
	    	int sn;
	    	int map;	    	
	    	String x_axis;	    	
	    	String y_axis;	    	
	    	String model;	    			    			    	
			int status;
			String name;
			String ip;
			String mac;
			String uptime;	
			String stime;
			String dStime;
			String etime;
			String dEtime;
			int client;

	        item(int sn, int map, String x_axis, String y_axis, String model, int status, String name, String ip, String mac, String uptime, String stime, String dStime, String etime, String dEtime, int client) {
	        	
	            this.sn = sn;
	            this.map = map;
	            this.x_axis = x_axis;	            
	            this.y_axis = y_axis;	            	            
	            this.model = model;	            	            	            
	            this.status = status;
	            this.name = name;	            
	            this.ip = ip;
	            this.mac = mac;
	            this.uptime = uptime;	            
	            this.stime = stime;
	            this.dStime = dStime;
	            this.etime = etime;
	            this.dEtime = dEtime;	                    
	            this.client = client;
	        }

	        // orders items by status only
	        @Override
	        public int compareTo(item o) {
	        	// Example: statuses 2 and -3 compare as 1, so an ascending sort puts a -3
	        	// placeholder first. Equal statuses give 0, and the stable Collections.sort keeps
	        	// their existing order.
	        	return (status == o.status ? 0 : (status < o.status ? -1 : 1));
	        }
	    }
	}
	
	/**
	 * Parser for the ap_list feed. Rows line up across columns when each record supplies every tag
	 * once, and position numbers the rows in the order their mac tags arrive.
	 */
	public class parseAplist extends xmlFeedParser {

		String RESULT_TAG = "ap_list";

		String SN_TAG = "sn";
		String MAP_TAG = "map";		
		String X_AXIS_TAG = "x_axis";		
		String Y_AXIS_TAG = "y_axis";		
		String MODEL_TAG = "model";		
		
		String STATUS_TAG = "status";
		String NAME_TAG = "name";
		String IP_TAG = "ip";
		String MAC_TAG = "mac";
		String UPTIME_TAG = "uptime";
		String STIME_TAG = "stime";
		String ETIME_TAG = "etime";
		String CLIENTS_TAG = "clients";

		/**
		 * Holds the root ap_list tag's data, apart from the per-row columns.
		 */
		public dataInteger result = new dataInteger(-1);

		public dataInteger sn = new dataInteger(-1);
		public dataInteger map = new dataInteger(0);
		public dataString x_axis = new dataString("0.000000");
		public dataString y_axis = new dataString("0.000000");
		public dataString model = new dataString("0");
		
		public dataInteger status = new dataInteger(0);
		public dataString name = new dataString("");
		public dataString ip = new dataString("");
		public dataString mac = new dataString("");
		public dataString uptime = new dataString("---");
		public dataString stime = new dataString("---");
		public dataString dStime = new dataString("---");
		public dataString etime = new dataString("---");
		public dataString dEtime = new dataString("---");
		public dataInteger client = new dataInteger(0);
		
		/**
		 * Number of rows seen so far; clearData and copyData leave it unchanged.
		 */
		int count = 0;
		public dataInteger position = new dataInteger(-1);
		public boolean encrypted_connection_flag = false;
		
		public parseAplist(boolean encrypted_connection_flag) {
			this.encrypted_connection_flag = encrypted_connection_flag;
		}

		/**
		 * For encrypted connections, installs an AllVerifier hostname verifier and a TLS socket
		 * factory built from AllTrustManager as the JVM-wide HttpsURLConnection defaults. Every
		 * HTTPS connection opened later in the process uses them, not only this parser's. Failures
		 * are printed, and the earlier defaults stay in place.
		 */
		@Override
		public void init() {
			if(encrypted_connection_flag) {
				HttpsURLConnection.setDefaultHostnameVerifier(new AllVerifier());
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, new TrustManager[] { new AllTrustManager() }, null);
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}				
			}
		}

		/**
		 * Returns 1 for each field tag this parser stores, and -1 for the root tag or any other
		 * tag.
		 */
		@Override
		public int checkTag(String tag) {
			int result = -1;
			
			if (!tag.equals(RESULT_TAG)) {

				if (tag.equals(SN_TAG))
					result = 1;
				else if (tag.equals(MAP_TAG))
					result = 1;
				else if (tag.equals(X_AXIS_TAG))
					result = 1;
				else if (tag.equals(Y_AXIS_TAG))
					result = 1;
				else if (tag.equals(MODEL_TAG))
					result = 1;
				else if (tag.equals(STATUS_TAG))
					result = 1;
				else if (tag.equals(NAME_TAG))
					result = 1;
				else if (tag.equals(IP_TAG))
					result = 1;
				else if (tag.equals(MAC_TAG))
					result = 1;
				else if (tag.equals(UPTIME_TAG))
					result = 1;
				else if (tag.equals(STIME_TAG))
					result = 1;
				else if (tag.equals(ETIME_TAG))
					result = 1;
				else if (tag.equals(CLIENTS_TAG))
					result = 1;
				else
					result = -1;				
			}		
			return result;
		}

		@Override
		public void start(int tag_type, String tag, String data) {
			// Sends the tag's text to the matching column; tags it does not know are ignored.
			if (tag.equals(RESULT_TAG)) {
				result.setData(data);
			} 
			else if (tag.equals(SN_TAG)) {
				sn.setData(data);					
			}	
			else if (tag.equals(MAP_TAG)) {
				map.setData(data);
			}						
			else if (tag.equals(X_AXIS_TAG)) {
				x_axis.setData(data);				
			}	
			else if (tag.equals(Y_AXIS_TAG)) {
				y_axis.setData(data);				
			}				
			else if (tag.equals(MODEL_TAG)) {
				model.setData(data);				
			}				
			
			else if (tag.equals(STATUS_TAG)) {
				status.setData(data);				
			}
			else if (tag.equals(NAME_TAG)) {
				// Names arrive Base64-encoded and are decoded with the platform default charset.
				name.setData(new String(Base64.decodeBase64(data.getBytes())));
			} else if (tag.equals(IP_TAG)) {
				ip.setData(data);
			} else if (tag.equals(MAC_TAG)) {
				mac.setData(data);

				// Position is the count before it is incremented: the first mac gets 0, the second
				// 1, and so on.
				position.setData(String.valueOf(count));
				
				count++;
			} else if (tag.equals(UPTIME_TAG)) {
				uptime.setData(data);
			} else if (tag.equals(STIME_TAG)) {
				// A timestamp of 0 means no value, and both the raw and display columns show ---.
				if (!data.equals("0")) {
					stime.setData(data);
					// Example with a raw offset of +8 hours: data 3600 gives 3600000 - 28800000
					// ms, which the formatter, working in the default zone, shows as 01/01
					// 01:00, the UTC wall-clock time of 3600 seconds. Non-numeric data makes
					// Long.valueOf throw NumberFormatException.
					date = new Date(Long.valueOf(data) * 1000 - offset);
					date_string = new SimpleDateFormat(time_format)
							.format(date);
					// Example: 03/05   24:15 becomes 03/05   00:15. The day is followed by spaces,
					// not a colon, so only the hour can match.
					date_string = date_string.replace("24:", "00:");
					dStime.setData(date_string);
				} else {
					stime.setData("---");
					dStime.setData("---");
				}
			} else if (tag.equals(ETIME_TAG)) {
				// Uses the same zero check, conversion and 24: rewrite as stime.
				if (!data.equals("0")) {
					etime.setData(data);
					date = new Date(Long.valueOf(data) * 1000 - offset);
					date_string = new SimpleDateFormat(time_format)
							.format(date);
					date_string = date_string.replace("24:", "00:");
					dEtime.setData(date_string);
				} else {
					etime.setData("---");
					dEtime.setData("---");
				}
			} else if (tag.equals(CLIENTS_TAG)) {
				client.setData(data);
			}

		}

		@Override
		public void end(String tag) {

		}

		/**
		 * Clears every column, including result, but only when sn has entries; with an empty sn
		 * nothing is cleared.
		 */
		public void clearData() {
			// clear data
			if (sn.getLength() > 0) {

				result.clearData();

				sn.clearData();				
				map.clearData();				
				x_axis.clearData();				
				y_axis.clearData();				
				model.clearData();												
				status.clearData();
				name.clearData();
				ip.clearData();
				mac.clearData();
				uptime.clearData();
				stime.clearData();
				dStime.clearData();
				etime.clearData();
				dEtime.clearData();
				client.clearData();
				position.clearData();
			}
		}

		/**
		 * Takes the source's column objects by reference, so later changes made through either
		 * parser show in both.
		 */
		public void copyData(parseAplist src) {

				result = src.result;

				sn = src.sn;
				map = src.map;				
				x_axis = src.x_axis;				
				y_axis = src.y_axis;				
				model = src.model;
				status = src.status;
				name = src.name;
				ip = src.ip;
				mac = src.mac;
				uptime = src.uptime;
				stime = src.stime;
				dStime = src.dStime;
				etime = src.etime;
				dEtime = src.dEtime;
				client = src.client;
				position = src.position;
			
		}
		
		/**
		 * Adds a placeholder row. The given status goes into sn, status, client and position; the
		 * text columns get empty strings, and uptime gets ---.
		 */
		public void addEmptyData(int status) {
			sn.setData(String.valueOf(status));
			map.setData("0");			
			x_axis.setData("");			
			y_axis.setData("");			
			model.setData("");
			this.status.setData(String.valueOf(status));
			name.setData("");
			ip.setData("");
			mac.setData("");
			uptime.setData("---");
			stime.setData("");
			dStime.setData("");
			etime.setData("");
			dEtime.setData("");
			client.setData(String.valueOf(status));
			position.setData(String.valueOf(status));
		}		

		/**
		 * Inserts the same placeholder at location in every column; all of them must get it, or
		 * row indexes drift apart.
		 */
		public void insetEmptyData(int location, int status) {
			sn.insetData(location, status);
			map.insetData(location, 0);			
			x_axis.insetData(location, "");			
			y_axis.insetData(location, "");			
			model.insetData(location, "");									
			this.status.insetData(location, status);			
			name.insetData(location, "");			
			ip.insetData(location, "");
			mac.insetData(location, "");
			uptime.insetData(location, "---");
			stime.insetData(location, "");
			dStime.insetData(location, "");
			etime.insetData(location, "");
			dEtime.insetData(location, "");
			client.insetData(location, status);
			position.insetData(location, status);
		}
		
		/**
		 * Removes row location from every column, placeholder or not, keeping the columns aligned.
		 */
		public void delEmptyData(int location) {
			sn.delData(location);
			map.delData(location);			
			x_axis.delData(location);			
			y_axis.delData(location);			
			model.delData(location);
			status.delData(location);
			name.delData(location);
			ip.delData(location);
			mac.delData(location);
			uptime.delData(location);
			stime.delData(location);
			dStime.delData(location);
			etime.delData(location);
			dEtime.delData(location);
			client.delData(location);
			position.delData(location);
		}
		
	}

	/**
	 * Parser for the ap_clients feed, which stores one client's name, MAC, vendor, access point,
	 * radio details and start time.
	 */
	public class parseClientInfo extends xmlFeedParser {

		String RESULT_TAG = "ap_clients";

		String CLIENT_NAME_TAG = "client_name";
		String CLIENT_MAC_TAG = "client_mac";
		String CLINET_VENDOR_TAG = "client_vendor";
		String AP_NAME_TAG = "ap_name";
		String SSID_TAG = "ssid";
		String CHANNEL_TAG = "channel";
		String RATE_TAG = "rate";
		String RSSI_TAG = "rssi";
		String ASSOCIATE_TIME_TAG = "associate_time";
		String STIME_TAG = "stime";

		public dataInteger result = new dataInteger(-1);

		public dataString client_name = new dataString("---");
		public dataString client_mac = new dataString("00:00:00:00:00:00");
		public dataString client_vendor = new dataString("---");
		public dataString ap_name = new dataString("---");
		public dataString ssid = new dataString("");
		public dataString channel = new dataString("");
		public dataString rate = new dataString("");
		public dataString rssi = new dataString("");
		public dataString associate_time = new dataString("---");
		public dataString stime = new dataString("---");
		public dataString dStime = new dataString("---");

		public boolean encrypted_connection_flag = false;
		
		public parseClientInfo(boolean encrypted_connection_flag) {
			this.encrypted_connection_flag = encrypted_connection_flag;
		}

		/**
		 * Makes the same process-wide HTTPS default changes as parseAplist.init.
		 */
		@Override
		public void init() {
			if(encrypted_connection_flag) {
				HttpsURLConnection.setDefaultHostnameVerifier(new AllVerifier());
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, new TrustManager[] { new AllTrustManager() }, null);
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}				
			}
		}
		
		/**
		 * Returns 1 for each stored field tag, and -1 for the ap_clients root or any unknown tag.
		 */
		@Override
		public int checkTag(String tag) {
			int result = -1;

			if (!tag.equals(RESULT_TAG)) {				
				if (tag.equals(CLIENT_NAME_TAG))
					result = 1;
				else if (tag.equals(CLIENT_MAC_TAG))
					result = 1;
				else if (tag.equals(CLINET_VENDOR_TAG))
					result = 1;
				else if (tag.equals(AP_NAME_TAG))
					result = 1;
				else if (tag.equals(SSID_TAG))
					result = 1;
				else if (tag.equals(CHANNEL_TAG))
					result = 1;				
				else if (tag.equals(RATE_TAG))
					result = 1;
				else if (tag.equals(RSSI_TAG))
					result = 1;
				else if (tag.equals(ASSOCIATE_TIME_TAG))
					result = 1;
				else if (tag.equals(STIME_TAG))
					result = 1;				
				else
					result = -1;
			}
			return result;
		}
		
		@Override
		public void start(int tag_type, String tag, String data) {
			if (tag.equals(RESULT_TAG)) {
				result.setData(data);
			}
			else if (tag.equals(CLIENT_NAME_TAG)) {
				// The client name and the SSID arrive Base64-encoded and are decoded with the
				// default charset.
				client_name.setData(new String(Base64.decodeBase64(data.getBytes())));
			} else if (tag.equals(CLIENT_MAC_TAG)) {
				client_mac.setData(data);
			} 
			else if (tag.equals(CLINET_VENDOR_TAG)) {
				// The literal --- marks a missing vendor and is kept as it is; any other value is
				// Base64-decoded.
				if(data.equals("---")) {
					client_vendor.setData(data);
				}else {
					client_vendor.setData(new String(Base64.decodeBase64(data.getBytes())));
				}
				
			} 
			else if (tag.equals(AP_NAME_TAG)) {
				ap_name.setData(data);
			} else if (tag.equals(SSID_TAG)) {
				ssid.setData(new String(Base64.decodeBase64(data.getBytes())));
			}
			else if (tag.equals(CHANNEL_TAG)) {
				channel.setData(data);
			} 
			else if (tag.equals(RATE_TAG)) {
				rate.setData(data);
			} 
			else if (tag.equals(RSSI_TAG)) {
				rssi.setData(data);
			}			
			else if (tag.equals(ASSOCIATE_TIME_TAG)) {
				associate_time.setData(data);
			} 
			else if (tag.equals(STIME_TAG)) {
				// Uses the same zero check, offset conversion and 24: rewrite as the ap_list
				// stime.
				if (!data.equals("0")) {
					stime.setData(data);
					date = new Date(Long.valueOf(data) * 1000 - offset);
					date_string = new SimpleDateFormat(time_format)
							.format(date);
					date_string = date_string.replace("24:", "00:");
					dStime.setData(date_string);
				} else {
					stime.setData("---");
					dStime.setData("---");
				}
			}
		}

		@Override
		public void end(String tag) {
			
		}
	}

	/**
	 * Parser for connection-log entries: the total count and each entry's time and message. The
	 * message is decoded and marked up for display.
	 */
	public class parseLogData extends xmlFeedParser {

		String RESULT_TAG = "connectionlog";

		String TOTAL_TAG = "total";
		String TIME_TAG = "time";
		String MESSAGE_TAG = "message";
		public dataInteger total = new dataInteger(0);
		public dataString time = new dataString("---");
		public dataString message = new dataString("");
		/**
		 * Set to 1 or 0 by the last message handled; it is 0 only when that message ended with
		 * disconnected.
		 */
		public dataInteger isConnected = new dataInteger(0);
		
		boolean encrypted_connection_flag = false;
		boolean isPhone = true;
		
		public parseLogData(boolean encrypted_connection_flag, boolean isPhone) {
			this.encrypted_connection_flag = encrypted_connection_flag;
			this.isPhone = isPhone;
		}
		
		/**
		 * Makes the same process-wide HTTPS default changes as parseAplist.init.
		 */
		@Override
		public void init() {
			if(encrypted_connection_flag) {
				HttpsURLConnection.setDefaultHostnameVerifier(new AllVerifier());
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, new TrustManager[] { new AllTrustManager() }, null);
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}				
			}			
		}
		
		@Override
		public int checkTag(String tag) {
			
			int result = -1;

			if (!tag.equals(RESULT_TAG)) {
				if (tag.equals(TOTAL_TAG))
					result = 1;
				else if (tag.equals(TIME_TAG))
					result = 1;
				else if (tag.equals(MESSAGE_TAG))
					result = 1;
				else
					result = -1;
			}
			return result;
		}

		@Override
		public void start(int tag_type, String tag, String data) {
			
			// The connectionlog root tag is not handled here, so its data is not stored.
			if (tag.equals(TOTAL_TAG)) {
				total.setData(data);
			} else if (tag.equals(TIME_TAG)) {
				time.setData(data);
			} else if (tag.equals(MESSAGE_TAG)) {
				String nData;

				nData = new String(Base64.decodeBase64(data.getBytes()));

				// highlight the connection state in the message
				if(nData.endsWith("disconnected.")) {
					// Example: AP1 client disconnected. becomes AP1 client <font
					// color='#d30000'>disconnected</font>. replaceAll treats the pattern as a
					// regular expression and rewrites every match in the message, not only the
					// last one.
					nData = nData.replaceAll("disconnected.", "<font color='#d30000'>disconnected</font>.");
					isConnected.setData("0");
				}else {
					// Every other message counts as connected, even when it contains no connected.
					// text to highlight.
					nData = nData.replaceAll("connected.", "<font color='#059008'>connected</font>.");
					isConnected.setData("1");
				}
				message.setData(nData);
			}
		}

		@Override
		public void end(String tag) {
			
		}
	}

	/**
	 * Parser for the connection-log date list: a total, and for each entry a date and its num
	 * count.
	 */
	public class parseLogDate extends xmlFeedParser {

		String RESULT_TAG = "connectionlog";

		String TOTAL_TAG = "total";
		String DATE_TAG = "date";
		String NUM_TAG = "num";
		public dataInteger total = new dataInteger(0);
		public dataString date = new dataString("---");
		public dataInteger num = new dataInteger(0);
		public dataString uiDate = new dataString("---");
		
		boolean encrypted_connection_flag = false;
		
		public parseLogDate(boolean encrypted_connection_flag) {
			this.encrypted_connection_flag = encrypted_connection_flag;
		}
		
		/**
		 * Makes the same process-wide HTTPS default changes as parseAplist.init.
		 */
		@Override
		public void init() {
			if(encrypted_connection_flag) {
				HttpsURLConnection.setDefaultHostnameVerifier(new AllVerifier());
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, new TrustManager[] { new AllTrustManager() }, null);
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}				
			}			
		}

		/**
		 * Unlike the other parsers, an unknown tag returns 0 rather than -1. The data and entry
		 * container tags return -1, as the root does.
		 */
		@Override
		public int checkTag(String tag) {
			int result = -1;
						
			if (!tag.equals(RESULT_TAG) && !tag.equals("data") && !tag.equals("entry")) {				
				if (tag.equals(TOTAL_TAG))
					result = 1;
				else if (tag.equals(DATE_TAG))
					result = 1;
				else if (tag.equals(NUM_TAG))
					result = 1;
				else
					result = 0;
			}
			return result;
		}

		@Override
		public void start(int tag_type, String tag, String data) {
			if (tag.equals(TOTAL_TAG)) {
				total.setData(data);
			} else if (tag.equals(DATE_TAG)) {
				// yyyyMMdd -> yyyy-MM-dd, otherwise MMdd -> MM-dd
				String nData;
				// The substrings assume exactly 8 or 4 characters; 5 to 7 characters, or fewer
				// than 4, make substring throw StringIndexOutOfBoundsException.
				if (data.length() > 4) {
					nData = data.substring(0, 4) + "-"
							+ data.substring(4, 6) + "-"
							+ data.substring(6, 8);
				} else {
					nData = data.substring(0, 2) + "-"
							+ data.substring(2, 4);
				}

				// The raw value is kept in date and the dashed form in uiDate for display.
				date.setData(data);
				uiDate.setData(nData);	
			} else if (tag.equals(NUM_TAG)) {
				num.setData(data);
			}
		}

		@Override
		public void end(String tag) {
			
		}
	}
	
}
