// Stand-in for the game's server: a static file server on 127.0.0.1 over a folder that its caller lays out.
// GET and POST alike, the query ignored; "Range: bytes=N-" is answered with 206, or 416 past the end.
// A test may switch off ranges (whole file with 200, as servers without range support do) or lengths (chunked body).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

public class GameServer {
	private HttpServer server;
	public boolean ranges = true, lengths = true;

	public void start(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(folder, exchange));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(File folder, HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.readAllBytes();
		}
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (ranges && range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			if (from >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			exchange.sendResponseHeaders(206, lengths ? length - from : 0);
		} else {
			exchange.sendResponseHeaders(200, lengths ? length : 0);
		}
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
		}
	}
}
