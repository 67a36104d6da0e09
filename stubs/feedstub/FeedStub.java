/*
 * Feed stub: a small stand-in for the public transit XML feed server that the app reads (see
 * shared/FEED.md). It answers the same GET requests on 127.0.0.1, computing each answer from the
 * request and its data file, stubs/feed-data.xml. Tests and the start run it in-process.
 */
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FeedStub {
	/** The stub's day and time for predictions; null means the machine's clock. */
	public static volatile LocalDateTime Clock;
	private static HttpServer Server;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	/** Starts the stub on 127.0.0.1:port once; a later call finds it running. */
	public static synchronized void start(int port) throws Exception {
		if(Server!=null)
			return;
		try {
			Server=HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		}
		catch(BindException e) {
			return;
		}
		Server.createContext("/", FeedStub::Answer);
		Server.start();
	}

	private static void Answer(HttpExchange exchange) {
		String body;
		try {
			body=Body(Query(exchange.getRequestURI().getRawQuery()));
		}
		catch(Exception e) {
			body="<Error shouldRetry=\"false\">"+Escape(String.valueOf(e.getMessage()))+"</Error>";
		}
		try(OutputStream out=exchange.getResponseBody()) {
			byte[] bytes=("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<body>"+body+"</body>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			out.write(bytes);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each request parses stubs/feed-data.xml again, relative to the working directory, so edits
	 * to that file show up on the next request; the real feed serves its own data and reads no
	 * such file.
	 */
	private static String Body(Map<String, String> query) throws Exception {
		Element agency=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/feed-data.xml")).getDocumentElement();
		if(!agency.getAttribute("tag").equals(query.get("a")))
			throw new Exception("Agency parameter \"a="+query.get("a")+"\" is not valid.");
		String command=Required(query, "command");
		StringBuilder out=new StringBuilder();
		if(command.equals("routeList")){
			for(Element route : Children(agency, "route"))
				out.append("<route").append(Attributes(route, "tag", "title")).append("/>");
			return out.toString();
		}
		Element route=Find(Children(agency, "route"), Required(query, "r"), "route");
		switch(command){
		case "routeConfig":
			// Unlike the real routeConfig answer, which also carries route colours, bounding
			// coordinates and path elements, this one sends only tags, titles and stop
			// coordinates.
			out.append("<route").append(Attributes(route, "tag", "title")).append(">");
			for(Element stop : Children(route, "stop"))
				out.append("<stop").append(Attributes(stop, "tag", "title", "lat", "lon")).append("/>");
			for(Element direction : Children(route, "direction")){
				out.append("<direction").append(Attributes(direction, "tag", "title")).append(">");
				for(Element stop : Children(direction, "stop"))
					out.append("<stop").append(Attributes(stop, "tag")).append("/>");
				out.append("</direction>");
			}
			return out.append("</route>").toString();
		case "messages":
			out.append("<route").append(Attributes(route, "tag")).append(">");
			for(Element message : Children(route, "message")){
				out.append("<message").append(Attributes(message, "id")).append("><routeConfiguredForMessage").append(Attributes(route, "tag")).append(">");
				for(Element stop : Children(message, "stop")){
					Element full=Find(Children(route, "stop"), stop.getAttribute("tag"), "stop");
					out.append("<stop").append(Attributes(full, "tag", "title")).append("/>");
				}
				out.append("</routeConfiguredForMessage><text>").append(Escape(message.getTextContent().trim())).append("</text></message>");
			}
			return out.append("</route>").toString();
		case "schedule":
			for(Element schedule : Children(route, "schedule")){
				Element direction=Find(Children(route, "direction"), schedule.getAttribute("direction"), "direction");
				List<Element> stops=Children(direction, "stop");
				out.append("<route").append(Attributes(route, "tag", "title")).append(" direction=\"").append(Escape(direction.getAttribute("title")))
						.append("\"").append(Attributes(schedule, "serviceClass", "scheduleClass")).append("><header>");
				for(Element stop : stops)
					out.append("<stop").append(Attributes(stop, "tag")).append(">").append(Escape(Find(Children(route, "stop"), stop.getAttribute("tag"), "stop").getAttribute("title"))).append("</stop>");
				out.append("</header>");
				for(Element trip : Children(schedule, "tr")){
					String[] times=trip.getTextContent().trim().split("\\s+");
					out.append("<tr").append(Attributes(trip, "blockID")).append(">");
					for(int i=0;i<stops.size();i++){
						long epoch=times[i].equals("--")?-1:LocalTime.parse(times[i]).toSecondOfDay()*1000L;
						out.append("<stop").append(Attributes(stops.get(i), "tag")).append(" epochTime=\"").append(epoch).append("\">").append(times[i]).append("</stop>");
					}
					out.append("</tr>");
				}
				out.append("</route>");
			}
			return out.toString();
		case "predictions":
			Element stop=Find(Children(route, "stop"), Required(query, "s"), "stop");
			LocalDateTime clock=Clock!=null?Clock:LocalDateTime.now();
			int now=clock.toLocalTime().toSecondOfDay();
			// the day's service class, as a real feed predicts from
			String service=clock.getDayOfWeek()==DayOfWeek.SATURDAY?"sat":clock.getDayOfWeek()==DayOfWeek.SUNDAY?"sun":"wkd";
			// direction title -> arrival second of day -> vehicle (block)
			Map<String, TreeMap<Integer, String>> coming=new LinkedHashMap<>();
			for(Element schedule : Children(route, "schedule")){
				if(!schedule.getAttribute("serviceClass").equals(service))
					continue;
				Element direction=Find(Children(route, "direction"), schedule.getAttribute("direction"), "direction");
				List<Element> stops=Children(direction, "stop");
				for(Element trip : Children(schedule, "tr")){
					String[] times=trip.getTextContent().trim().split("\\s+");
					for(int i=0;i<stops.size();i++){
						if(stops.get(i).getAttribute("tag").equals(stop.getAttribute("tag"))&&!times[i].equals("--")&&LocalTime.parse(times[i]).toSecondOfDay()>now)
							coming.computeIfAbsent(direction.getAttribute("title"), k -> new TreeMap<>()).put(LocalTime.parse(times[i]).toSecondOfDay(), trip.getAttribute("blockID"));
					}
				}
			}
			out.append("<predictions routeTag=\"").append(Escape(route.getAttribute("tag"))).append("\" routeTitle=\"").append(Escape(route.getAttribute("title")))
					.append("\" stopTag=\"").append(Escape(stop.getAttribute("tag"))).append("\" stopTitle=\"").append(Escape(stop.getAttribute("title"))).append("\"");
			if(coming.isEmpty())
				return out.append(" dirTitleBecauseNoPredictions=\"").append(Escape(Children(route, "direction").get(0).getAttribute("title"))).append("\"/>").toString();
			out.append(">");
			long epochnow=System.currentTimeMillis();
			for(Map.Entry<String, TreeMap<Integer, String>> direction : coming.entrySet()){
				out.append("<direction title=\"").append(Escape(direction.getKey())).append("\">");
				int count=0;
				for(Map.Entry<Integer, String> arrival : direction.getValue().entrySet()){
					if(count++==5)
						break;
					int seconds=arrival.getKey()-now;
					out.append("<prediction minutes=\"").append(seconds/60).append("\" seconds=\"").append(seconds).append("\" epochTime=\"")
							.append(epochnow+seconds*1000L).append("\" vehicle=\"").append(Escape(arrival.getValue())).append("\"/>");
				}
				out.append("</direction>");
			}
			return out.append("</predictions>").toString();
		case "vehicleLocations":
			// The t parameter only has to be present and its value is ignored, so every vehicle of
			// the route is returned and no lastTime element follows; the real feed returns only
			// vehicles reported since t and adds a lastTime element.
			Required(query, "t");
			for(Element vehicle : Children(route, "vehicle")){
				out.append("<vehicle").append(Attributes(vehicle, "id")).append(" routeTag=\"").append(Escape(route.getAttribute("tag"))).append("\"")
						.append(Attributes(vehicle, "dirTag", "lat", "lon", "secsSinceReport", "heading")).append("/>");
			}
			return out.toString();
		default:
			throw new Exception("Command \""+command+"\" is not valid.");
		}
	}

	private static Map<String, String> Query(String raw) throws Exception {
		Map<String, String> query=new HashMap<>();
		for(String pair : raw==null?new String[0]:raw.split("&")){
			int eq=pair.indexOf('=');
			if(eq>0)
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq+1), "UTF-8"));
		}
		return query;
	}

	private static String Required(Map<String, String> query, String name) throws Exception {
		if(query.get(name)==null)
			throw new Exception("Parameter \""+name+"\" is missing.");
		return query.get(name);
	}

	private static Element Find(List<Element> elements, String tag, String what) throws Exception {
		for(Element element : elements){
			if(element.getAttribute("tag").equals(tag))
				return element;
		}
		throw new Exception("Could not get "+what+" for tag \""+tag+"\".");
	}

	private static List<Element> Children(Element parent, String name) {
		List<Element> children=new ArrayList<>();
		for(Node node=parent.getFirstChild();node!=null;node=node.getNextSibling()){
			if(node instanceof Element&&node.getNodeName().equals(name))
				children.add((Element) node);
		}
		return children;
	}

	private static String Attributes(Element element, String... names) {
		StringBuilder out=new StringBuilder();
		for(String name : names)
			out.append(' ').append(name).append("=\"").append(Escape(element.getAttribute(name))).append('"');
		return out.toString();
	}

	private static String Escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
