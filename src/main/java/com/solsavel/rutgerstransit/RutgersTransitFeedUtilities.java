package com.solsavel.rutgerstransit;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the transit XML feed. Each …Wrapper call makes one feed request; what it reads is stored
 * through the RutgersTransitDbUtilities it is given, left in RutgersTransitGlobalVariables or
 * returned. The base URL and agency tag are the string resources feed_url and feed_agency.
 */
public class RutgersTransitFeedUtilities {
	private RutgersTransitDbUtilities dbref;
	private RutgersTransitGlobalVariables gvref;

	public RutgersTransitFeedUtilities(RutgersTransitDbUtilities dbref, RutgersTransitGlobalVariables gvref) {
		this.dbref=dbref;
		this.gvref=gvref;
	}

	/** Stores the feed's route list; a tag stores that route alone, null every route. */
	public void RoutesWrapper(String routeTag) throws Exception {
		ArrayList<Object[]> routes=new ArrayList<Object[]>();
		for(Element route : Children(Feed("routeList", ""), "route")){
			if(routeTag==null||routeTag.equals(route.getAttribute("tag")))
				routes.add(new Object[]{route.getAttribute("title"), route.getAttribute("tag")});
		}
		dbref.replaceRoutes(routes);
	}

	/** Leaves the route's message text and the titles of the stops they name in gvref. */
	public void MessagesRoutesWrapper(String routeTag) throws Exception {
		String text="";
		ArrayList<String> stops=new ArrayList<String>();
		for(Element message : Descendants(Feed("messages", "&r="+Encode(routeTag)), "message")){
			text=text+(text.length()>0?"\n\n":"")+Descendants(message, "text").get(0).getTextContent().trim();
			for(Element stop : Descendants(message, "stop")){
				if(!stops.contains(stop.getAttribute("title")))
					stops.add(stop.getAttribute("title"));
			}
		}
		gvref.messagestopslist=stops;
		gvref.MessagesStopsListCount=stops.size();
		gvref.MessageText=text;
	}

	/**
	 * Stores every timetable of the route, whatever the choice passed, so that the detail screen
	 * keeps offering all of the route's directions and classes.
	 */
	public void RoutesScheduleWrapper(String routeTag, String direction, String serviceClass, String scheduleClass) throws Exception {
		ArrayList<Object[]> cells=new ArrayList<Object[]>();
		for(Element table : Children(Feed("schedule", "&r="+Encode(routeTag)), "route")){
			ArrayList<Element> header=Children(Children(table, "header").get(0), "stop");
			ArrayList<Element> trips=Children(table, "tr");
			for(int trip=0;trip<trips.size();trip++){
				ArrayList<Element> times=Children(trips.get(trip), "stop");
				for(int stop=0;stop<header.size()&&stop<times.size();stop++){
					cells.add(new Object[]{routeTag, table.getAttribute("direction"), table.getAttribute("serviceClass"),
							table.getAttribute("scheduleClass"), trip, stop, header.get(stop).getTextContent(),
							times.get(stop).getTextContent()});
				}
			}
		}
		dbref.replaceRouteSchedule(routeTag, cells);
	}

	/** The stored timetable as an HTML page: the route and the choices, then stops across and a row a trip. */
	public String Preparehtmlschedule(String routeName, String routeTag, String direction, String serviceClass, String scheduleClass) {
		StringBuilder header=new StringBuilder();
		StringBuilder rows=new StringBuilder();
		dbref.open();
		Cursor cur=dbref.getroutesschedule(routeTag, direction, serviceClass, scheduleClass);
		int trip=-1;
		while(cur.moveToNext()){
			if(cur.getInt(0)!=trip){
				rows.append(trip<0?"<tr>":"</tr><tr>");
				trip=cur.getInt(0);
			}
			if(trip==0)
				header.append("<th>").append(TextUtils.htmlEncode(cur.getString(2))).append("</th>");
			rows.append("<td>").append(TextUtils.htmlEncode(cur.getString(3))).append("</td>");
		}
		cur.close();
		dbref.close();
		return "<html><body><h3>Route Name : "+TextUtils.htmlEncode(routeName)+"</h3><p>Direction : "+TextUtils.htmlEncode(direction)
				+"<br/>Service Class : "+TextUtils.htmlEncode(serviceClass)+"<br/>Schedule Class : "+TextUtils.htmlEncode(scheduleClass)
				+"</p><table border=\"1\"><tr>"+header+"</tr>"+rows+(trip<0?"":"</tr>")+"</table></body></html>";
	}

	/** Stores the route's stops for each of its directions, in riding order. */
	public void RouteConfigWrapper(String routeTag) throws Exception {
		Element route=Children(Feed("routeConfig", "&r="+Encode(routeTag)), "route").get(0);
		HashMap<String, Element> stopsbytag=new HashMap<String, Element>();
		for(Element stop : Children(route, "stop"))
			stopsbytag.put(stop.getAttribute("tag"), stop);
		ArrayList<Object[]> stops=new ArrayList<Object[]>();
		for(Element direction : Children(route, "direction")){
			int seq=0;
			for(Element stopref : Children(direction, "stop")){
				Element stop=stopsbytag.get(stopref.getAttribute("tag"));
				stops.add(new Object[]{routeTag, direction.getAttribute("title"), seq++, stop.getAttribute("tag"), stop.getAttribute("title"),
						Float.parseFloat(stop.getAttribute("lat")), Float.parseFloat(stop.getAttribute("lon"))});
			}
		}
		dbref.replaceRouteStops(routeTag, stops);
	}

	/** Minutes to each coming arrival at the stop in the direction, soonest first; empty when none is coming. */
	public ArrayList<Integer> PredictionsWrapper(String routeTag, String stopTag, String direction) throws Exception {
		ArrayList<Integer> minutes=new ArrayList<Integer>();
		for(Element directionelement : Descendants(Feed("predictions", "&r="+Encode(routeTag)+"&s="+Encode(stopTag)), "direction")){
			if(directionelement.getAttribute("title").equals(direction)){
				for(Element prediction : Children(directionelement, "prediction"))
					minutes.add(Integer.parseInt(prediction.getAttribute("minutes")));
			}
		}
		Collections.sort(minutes);
		return minutes;
	}

	/** The route's vehicles now: id, latitude, longitude and seconds since the vehicle reported. */
	public ArrayList<String[]> VehicleLocationsWrapper(String routeTag) throws Exception {
		ArrayList<String[]> vehicles=new ArrayList<String[]>();
		for(Element vehicle : Children(Feed("vehicleLocations", "&r="+Encode(routeTag)+"&t=0"), "vehicle")){
			vehicles.add(new String[]{vehicle.getAttribute("id"), vehicle.getAttribute("lat"), vehicle.getAttribute("lon"),
					vehicle.getAttribute("secsSinceReport")});
		}
		return vehicles;
	}

	/** One feed request; its <body>, or an exception carrying the feed's Error. */
	private Element Feed(String command, String params) throws Exception {
		Context context=dbref.context;
		URL url=new URL(context.getString(R.string.feed_url)+"?command="+command+"&a="+Encode(context.getString(R.string.feed_agency))+params);
		HttpURLConnection connection=(HttpURLConnection) url.openConnection();
		try {
			Element body=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream()).getDocumentElement();
			ArrayList<Element> errors=Children(body, "Error");
			if(!errors.isEmpty())
				throw new Exception("Feed error: "+errors.get(0).getTextContent());
			return body;
		}
		finally {
			connection.disconnect();
		}
	}

	private static String Encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static ArrayList<Element> Children(Element parent, String name) {
		ArrayList<Element> children=new ArrayList<Element>();
		for(Node node=parent.getFirstChild();node!=null;node=node.getNextSibling()){
			if(node instanceof Element&&node.getNodeName().equals(name))
				children.add((Element) node);
		}
		return children;
	}

	private static ArrayList<Element> Descendants(Element parent, String name) {
		ArrayList<Element> descendants=new ArrayList<Element>();
		NodeList nodes=parent.getElementsByTagName(name);
		for(int i=0;i<nodes.getLength();i++)
			descendants.add((Element) nodes.item(i));
		return descendants;
	}
}
