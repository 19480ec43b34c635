// Stand-in for the app's web service, which can't be had here: a small HTTP server on localhost
// for the calls the app makes. /file_upload stores the multipart part "file" in the upload folder
// and answers its path; /chatting_list and /chatting_send answer a room's messages, kept in memory.
// Start: mvn -q compile exec:java -Dexec.mainClass=server.AppServer [-Dexec.args="port folder"]
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer implements HttpHandler {
    private final HttpServer mServer;
    private final File mUploadDir;
    private final Map<String, List<Map<String, String>>> mRooms = new HashMap<>();

    public AppServer(int pPort, File pUploadDir) throws IOException {
        mUploadDir = pUploadDir;
        mUploadDir.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress("localhost", pPort), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] pArgs) throws IOException {
        int tPort = pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 8080;
        new AppServer(tPort, new File(pArgs.length > 1 ? pArgs[1] : "uploads"));
        System.out.println("stand-in server on http://localhost:" + tPort);
    }

    @Override
    public void handle(HttpExchange pExchange) throws IOException {
        String tPath = pExchange.getRequestURI().getPath();
        byte[] tBody = pExchange.getRequestBody().readAllBytes();
        Map<String, Object> tAnswer = new HashMap<>();
        tAnswer.put("code", "1000");

        if (tPath.equals("/file_upload")) {
            // the bytes of the part named "file", between its headers and the next boundary
            String tType = pExchange.getRequestHeaders().getFirst("Content-Type");
            String tRaw = new String(tBody, ISO_8859_1);
            int tStart = tRaw.indexOf("\r\n\r\n", tRaw.indexOf("name=\"file\"")) + 4;
            int tEnd = tRaw.indexOf("\r\n--" + tType.substring(tType.indexOf("boundary=") + 9), tStart);
            File tFile = File.createTempFile("upload", ".jpg", mUploadDir);
            Files.write(tFile.toPath(), tRaw.substring(tStart, tEnd).getBytes(ISO_8859_1));
            tAnswer.put("file_path", tFile.getAbsolutePath());
        } else if (tPath.equals("/chatting_list") || tPath.equals("/chatting_send")) {
            boolean tSend = tPath.equals("/chatting_send");
            Map<String, String> tForm = form(tSend ? new String(tBody, UTF_8) : pExchange.getRequestURI().getRawQuery());
            synchronized (mRooms) {
                List<Map<String, String>> tRoom = mRooms.get(tForm.get("chatting_room_idx"));
                if (tRoom == null) {
                    tRoom = new ArrayList<>();
                    mRooms.put(tForm.get("chatting_room_idx"), tRoom);
                }
                if (tSend) {
                    tForm.remove("chatting_room_idx");
                    tRoom.add(tForm);
                }
                tAnswer.put("list", new ArrayList<>(tRoom));
            }
        } else {
            pExchange.sendResponseHeaders(404, -1);
            pExchange.close();
            return;
        }

        byte[] tOut = new Gson().toJson(tAnswer).getBytes(UTF_8);
        pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        pExchange.sendResponseHeaders(200, tOut.length);
        try (OutputStream tStream = pExchange.getResponseBody()) {
            tStream.write(tOut);
        }
    }

    // a=1&b=2 (query or form body)
    private static Map<String, String> form(String pEncoded) {
        Map<String, String> tForm = new HashMap<>();
        for (String tPair : pEncoded == null ? new String[0] : pEncoded.split("&")) {
            String[] tKeyValue = tPair.split("=", 2);
            tForm.put(URLDecoder.decode(tKeyValue[0], UTF_8), tKeyValue.length > 1 ? URLDecoder.decode(tKeyValue[1], UTF_8) : "");
        }
        return tForm;
    }
}
