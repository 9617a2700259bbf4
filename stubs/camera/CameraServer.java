/*
 * Stand-in for the network camera server that LineCam talks to, which can't be had here. It
 * serves, on 127.0.0.1 and behind HTTP Basic auth, what the app asks for:
 *   GET  /cameras                          the camera list (<camera> entries)
 *   GET  /cameras/N/image?quality=Q&resolution=WxH
 *                                          a W x H frame, JPEG or PNG as the Accept header asks,
 *                                          drawn from camera N's pan, tilt, zoom and frame count
 *   POST /cameras/N/pan-tilt?method=PUT    <pan-tilt-data><x/><y/><speed/></pan-tilt-data>
 *   POST /cameras/N/zoom?method=PUT        <zoom-data><zoom/><speed/></zoom-data>
 *   GET  /cameras/N/presets                <ptz-preset><name/><activate-uri/></ptz-preset> entries
 *   POST /cameras/N/presets/K?method=PUT   moves camera N to preset K
 * A wrong or missing login gets 401, anything else 404.
 *
 * Start: java stubs/camera/CameraServer.java [port [user [password [empty]]]]
 * (defaults 9786 demo-user demo-pass; "empty" serves a server with no cameras).
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class CameraServer {

    /** One camera: what it offers and where it points. */
    public static class Camera {
        final String name;
        final boolean panTilt;
        final boolean zoom;
        final Color color;
        final List<double[]> presets = new ArrayList<double[]>();
        final List<String> presetNames = new ArrayList<String>();
        public double pan;
        public double tilt;
        public double zoomLevel = 1;
        public int frames;
        /** Content type of the last frame served. */
        public String lastType;

        Camera(String name, boolean panTilt, boolean zoom, Color color) {
            this.name = name;
            this.panTilt = panTilt;
            this.zoom = zoom;
            this.color = color;
        }

        void preset(String name, double pan, double tilt, double zoomLevel) {
            presetNames.add(name);
            presets.add(new double[] {pan, tilt, zoomLevel});
        }
    }

    public final List<Camera> cameras = new ArrayList<Camera>();
    private final String authorization;
    private final HttpServer server;

    public CameraServer(int port, String user, String password, boolean withCameras) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
        if (withCameras) {
            Camera gate = new Camera("Gate", true, true, new Color(0x3C6E47));
            gate.preset("Home", 0, 0, 1);
            gate.preset("Door", 30, -10, 2);
            gate.preset("Yard", -45, 5, 1);
            cameras.add(gate);
            cameras.add(new Camera("Hall", false, false, new Color(0x6E5A3C)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cameras\"");
                reply(exchange, 401, "text/plain", "Unauthorized".getBytes("UTF-8"));
                return;
            }
            String[] path = exchange.getRequestURI().getPath().split("/");
            String query = exchange.getRequestURI().getQuery();
            boolean get = exchange.getRequestMethod().equals("GET");
            boolean put = exchange.getRequestMethod().equals("POST") && "method=PUT".equals(query);
            if (get && path.length == 2 && path[1].equals("cameras")) {
                reply(exchange, 200, "application/xml", cameraList().getBytes("UTF-8"));
                return;
            }
            Camera camera = path.length >= 4 && path[1].equals("cameras") ? camera(path[2]) : null;
            if (camera == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else if (get && path.length == 4 && path[3].equals("image")) {
                frame(exchange, camera, query);
            } else if (put && path.length == 4 && path[3].equals("pan-tilt") && camera.panTilt) {
                String xml = new String(body, "UTF-8");
                synchronized (camera) {
                    camera.pan = clamp(camera.pan + 10 * number(xml, "x"), -170, 170);
                    camera.tilt = clamp(camera.tilt + 10 * number(xml, "y"), -90, 90);
                }
                reply(exchange, 200, "application/xml", new byte[0]);
            } else if (put && path.length == 4 && path[3].equals("zoom") && camera.zoom) {
                synchronized (camera) {
                    camera.zoomLevel = clamp(camera.zoomLevel + number(new String(body, "UTF-8"), "zoom"), 1, 10);
                }
                reply(exchange, 200, "application/xml", new byte[0]);
            } else if (get && path.length == 4 && path[3].equals("presets") && camera.panTilt) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ptz-presets>");
                for (int k = 0; k < camera.presets.size(); k++) {
                    xml.append("<ptz-preset><name>").append(camera.presetNames.get(k)).append("</name><activate-uri>/cameras/")
                            .append(path[2]).append("/presets/").append(k).append("</activate-uri></ptz-preset>");
                }
                reply(exchange, 200, "application/xml", xml.append("</ptz-presets>").toString().getBytes("UTF-8"));
            } else if (put && path.length == 5 && path[3].equals("presets") && camera.panTilt && index(path[4], camera.presets.size()) >= 0) {
                double[] preset = camera.presets.get(index(path[4], camera.presets.size()));
                synchronized (camera) {
                    camera.pan = preset[0];
                    camera.tilt = preset[1];
                    camera.zoomLevel = preset[2];
                }
                reply(exchange, 200, "application/xml", new byte[0]);
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private String cameraList() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cameras>");
        for (int i = 0; i < cameras.size(); i++) {
            Camera camera = cameras.get(i);
            String uri = "/cameras/" + (i + 1);
            xml.append("<camera><name>").append(camera.name).append("</name><image-uri>").append(uri).append("/image</image-uri>");
            if (camera.panTilt) {
                xml.append("<pan-tilt-uri>").append(uri).append("/pan-tilt</pan-tilt-uri>");
                xml.append("<presets-uri>").append(uri).append("/presets</presets-uri>");
            }
            if (camera.zoom) {
                xml.append("<zoom-uri>").append(uri).append("/zoom</zoom-uri>");
            }
            xml.append("</camera>");
        }
        return xml.append("</cameras>").toString();
    }

    /** Draws the view at the camera's pan, tilt and zoom, with a bar that grows each frame. */
    private void frame(HttpExchange exchange, Camera camera, String query) throws IOException {
        int quality = 75;
        int width = 0;
        int height = 0;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("quality=")) {
                quality = Integer.parseInt(pair.substring("quality=".length()));
            } else if (pair.startsWith("resolution=")) {
                String[] size = pair.substring("resolution=".length()).split("x");
                width = Integer.parseInt(size[0]);
                height = Integer.parseInt(size[1]);
            }
        }
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096) {
            reply(exchange, 400, "text/plain", "resolution=WxH expected".getBytes("UTF-8"));
            return;
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        String type = accept != null && accept.contains("image/png") ? "image/png" : "image/jpeg";
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        synchronized (camera) {
            camera.frames++;
            camera.lastType = type;
            g.setColor(camera.color);
            g.fillRect(0, 0, width, height);
            // Posts 40 degrees apart slide sideways with the pan and spread with the zoom; the
            // horizon moves with the tilt.
            double scale = width / 90.0 * camera.zoomLevel;
            int horizon = (int) (height / 2 + camera.tilt * scale);
            g.setColor(camera.color.brighter());
            g.fillRect(0, 0, width, Math.max(0, horizon));
            g.setColor(Color.WHITE);
            for (int angle = -360; angle <= 360; angle += 40) {
                int x = (int) (width / 2 + (angle - camera.pan) * scale);
                g.fillRect(x - 2, horizon - (int) (10 * camera.zoomLevel), 4, (int) (20 * camera.zoomLevel));
            }
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, camera.frames % width + 1, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type.equals("image/png")) {
            ImageIO.write(image, "png", out);
        } else {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
            MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
            writer.dispose();
            stream.close();
        }
        reply(exchange, 200, type, out.toByteArray());
    }

    private Camera camera(String number) {
        int i = index(number, cameras.size() + 1);
        return i >= 1 ? cameras.get(i - 1) : null;
    }

    private static int index(String text, int limit) {
        try {
            int i = Integer.parseInt(text);
            return i >= 0 && i < limit ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The number in <tag>...</tag>; an empty value is 0. */
    private static double number(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        int end = xml.indexOf("</" + tag + ">");
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("<" + tag + "> missing");
        }
        String value = xml.substring(start + tag.length() + 2, end).trim();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9786;
        String user = args.length > 1 ? args[1] : "demo-user";
        String password = args.length > 2 ? args[2] : "demo-pass";
        new CameraServer(port, user, password, !(args.length > 3 && args[3].equals("empty")));
        System.out.println("Camera server on http://127.0.0.1:" + port + " (user " + user + ")");
    }
}
