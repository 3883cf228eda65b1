// Stand-in for the outside services ColonyMind calls: Anthropic Messages, OpenAI chat completions,
// ElevenLabs text-to-speech and voices, Mistral transcriptions; written for ColonyMind's hosts, not
// the real APIs. Everything listens on 127.0.0.1 only.
package stubs.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One small HTTP server answering the four services' endpoints. Each refuses a request without its
 * key header (401), answers in that service's own reply shape, and logs one line per request.
 */
public final class ServiceStub {
    /** The voices of the ElevenLabs stand-in: id, name, gender, language label (or accent). */
    private static final String[][] VOICES = {
            {"21m00Tcm4TlvDq8ikWAM", "Rachel", "female", "en"},
            {"vf-claire-01", "Claire", "female", "french"},
            {"vm-bastien-02", "Bastien", "male", "fr"},
            {"vm-george-03", "George", "male", "accent:british"},
    };

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ServiceStub");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final List<String> log = new ArrayList<>();

    private ServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/messages", ex -> handle(ex, "x-api-key", this::anthropic));
        server.createContext("/v1/chat/completions", ex -> handle(ex, "authorization", this::openAi));
        server.createContext("/v1/text-to-speech/", ex -> handle(ex, "xi-api-key", this::speech));
        server.createContext("/v1/voices", ex -> handle(ex, "xi-api-key", this::voices));
        server.createContext("/v1/audio/transcriptions", ex -> handle(ex, "authorization", this::transcribe));
        server.setExecutor(pool);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static ServiceStub start(int port) {
        try {
            ServiceStub s = new ServiceStub(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("service stand-in could not listen on " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** One "METHOD path -> status" line per request so far (and one per transcription). */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) {
        ServiceStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[services] stand-in listening on http://127.0.0.1:" + s.port());
    }

    // ---- plumbing ------------------------------------------------------------------------------

    /** A refusal or answer: status, content type, body. */
    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface Endpoint {
        Reply serve(HttpExchange ex, byte[] body) throws Exception;
    }

    private void handle(HttpExchange ex, String keyHeader, Endpoint endpoint) throws IOException {
        Reply r;
        String key = ex.getRequestHeaders().getFirst(keyHeader);
        if (keyHeader.equals("authorization") && key != null) key = key.startsWith("Bearer ") ? key.substring(7) : "";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Any non-blank key is accepted here, unlike the real services, which also reject a
            // key that is not valid.
            if (key == null || key.isBlank()) {
                r = Reply.json(401, "{\"error\":{\"type\":\"authentication_error\",\"message\":\"missing "
                        + keyHeader + "\"}}");
            } else {
                r = endpoint.serve(ex, body);
            }
        } catch (Exception bad) {
            r = Reply.json(400, "{\"error\":{\"type\":\"invalid_request_error\",\"message\":"
                    + MiniJson.quote(String.valueOf(bad.getMessage())) + "}}");
        }
        note("[services] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status());
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            ex.getResponseBody().write(r.body());
        } finally {
            ex.close();
        }
    }

    private synchronized void note(String line) {
        log.add(line);
        System.out.println(line);
    }

    private static Object jsonBody(byte[] body) {
        return MiniJson.parse(new String(body, StandardCharsets.UTF_8));
    }

    private static String text(Object v) {
        if (v instanceof String s) return s;
        // Content given as blocks: [{"type":"text","text":...}, ...]
        StringBuilder b = new StringBuilder();
        if (v instanceof List<?> l) for (Object o : l) if (MiniJson.dig(o, "text") instanceof String s) b.append(s);
        return b.toString();
    }

    private static String need(String answer) {
        if (answer == null) throw new IllegalArgumentException("the prompt asks for nothing this stand-in answers");
        return answer;
    }

    // ---- Anthropic Messages ----------------------------------------------------------------------

    private Reply anthropic(HttpExchange ex, byte[] body) {
        Object req = jsonBody(body);
        // The reply comes from a local responder matched on the prompt text, not from a model, so
        // the max_tokens, temperature and other request fields are ignored.
        StringBuilder prompt = new StringBuilder(text(MiniJson.dig(req, "system")));
        if (!(MiniJson.dig(req, "messages") instanceof List<?> msgs) || msgs.isEmpty()) {
            throw new IllegalArgumentException("messages: field required");
        }
        for (Object m : msgs) prompt.append("\n\n").append(text(MiniJson.dig(m, "content")));
        String answer = need(Responder.answer(prompt.toString()));
        // Unlike the real Messages API, the reply carries no usage or stop_sequence field.
        return Reply.json(200, "{\"id\":\"msg_stub" + ids.incrementAndGet() + "\",\"type\":\"message\",\"role\":\"assistant\","
                + "\"model\":" + MiniJson.quote(String.valueOf(MiniJson.dig(req, "model")))
                + ",\"content\":[{\"type\":\"text\",\"text\":" + MiniJson.quote(answer) + "}],\"stop_reason\":\"end_turn\"}");
    }

    // ---- OpenAI chat completions -----------------------------------------------------------------

    private Reply openAi(HttpExchange ex, byte[] body) {
        Object req = jsonBody(body);
        if (!(MiniJson.dig(req, "messages") instanceof List<?> msgs) || msgs.isEmpty()) {
            throw new IllegalArgumentException("messages: field required");
        }
        StringBuilder prompt = new StringBuilder();
        for (Object m : msgs) prompt.append(text(MiniJson.dig(m, "content"))).append("\n\n");
        String answer = need(Responder.answer(prompt.toString()));
        // Unlike the real chat completions API, the reply carries no created or usage field.
        return Reply.json(200, "{\"id\":\"chatcmpl-stub" + ids.incrementAndGet() + "\",\"object\":\"chat.completion\","
                + "\"model\":" + MiniJson.quote(String.valueOf(MiniJson.dig(req, "model")))
                + ",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":" + MiniJson.quote(answer)
                + "},\"finish_reason\":\"stop\"}]}");
    }

    // ---- ElevenLabs ------------------------------------------------------------------------------

    private Reply speech(HttpExchange ex, byte[] body) {
        String voice = ex.getRequestURI().getPath().substring("/v1/text-to-speech/".length());
        boolean known = false;
        for (String[] v : VOICES) known |= v[0].equals(voice);
        if (!known) {
            return Reply.json(404, "{\"detail\":{\"status\":\"voice_not_found\",\"message\":\"A voice with voice_id "
                    + MiniJson.quote(voice) + " was not found.\"}}");
        }
        String query = ex.getRequestURI().getQuery();
        // Only pcm_16000, pcm_24000 and pcm_48000 are served, unlike ElevenLabs, which also serves
        // MP3 and other formats; a request with no output_format therefore gets a 400 here rather
        // than MP3 audio. The audio is a series of tones, one per character, not speech.
        String format = query != null && query.startsWith("output_format=") ? query.substring(14) : "mp3_44100_128";
        if (!format.matches("pcm_(16000|24000|48000)")) throw new IllegalArgumentException("unsupported output_format " + format);
        if (!(MiniJson.dig(jsonBody(body), "text") instanceof String text) || text.isBlank()) {
            throw new IllegalArgumentException("text: field required");
        }
        return new Reply(200, "audio/pcm", ToneCodec.toBytes(ToneCodec.encode(text, Integer.parseInt(format.substring(4)))));
    }

    /**
     * The same fixed list is always returned, and query parameters are ignored.
     */
    private Reply voices(HttpExchange ex, byte[] body) {
        StringBuilder b = new StringBuilder("{\"voices\":[");
        for (String[] v : VOICES) {
            if (b.charAt(b.length() - 1) == '}') b.append(',');
            String lang = v[3].startsWith("accent:") ? "\"accent\":" + MiniJson.quote(v[3].substring(7))
                    : "\"language\":" + MiniJson.quote(v[3]);
            b.append("{\"voice_id\":").append(MiniJson.quote(v[0])).append(",\"name\":").append(MiniJson.quote(v[1]))
                    .append(",\"labels\":{\"gender\":").append(MiniJson.quote(v[2])).append(',').append(lang).append("}}");
        }
        return Reply.json(200, b.append("]}").toString());
    }

    // ---- Mistral transcriptions ------------------------------------------------------------------

    private Reply transcribe(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) throw new IllegalArgumentException("multipart/form-data expected");
        Map<String, byte[]> parts = Multipart.parse(body, type.substring(at + 9));
        if (!parts.containsKey("file") || !parts.containsKey("model")) throw new IllegalArgumentException("file and model: fields required");
        // Only 16-bit mono PCM WAV is accepted, unlike Mistral, which also takes other audio
        // formats. The text is read back from the tones written by the text-to-speech endpoint,
        // not recognised from speech.
        ByteBuffer wav = ByteBuffer.wrap(parts.get("file")).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.remaining() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IllegalArgumentException("file: not a WAV");
        }
        // Walk the chunks: "fmt " gives the rate (16-bit mono expected), "data" the samples.
        int rate = 0;
        for (int pos = 12; pos + 8 <= wav.limit(); ) {
            int id = wav.getInt(pos), len = wav.getInt(pos + 4);
            if (id == 0x20746d66) {
                if (wav.getShort(pos + 8) != 1 || wav.getShort(pos + 10) != 1 || wav.getShort(pos + 22) != 16) {
                    throw new IllegalArgumentException("file: 16-bit mono PCM expected");
                }
                rate = wav.getInt(pos + 12);
            } else if (id == 0x61746164 && rate > 0) {
                short[] pcm = ToneCodec.fromBytes(wav.array(), pos + 8, Math.min(len, wav.limit() - pos - 8));
                String text = ToneCodec.decode(pcm, rate);
                note(String.format("[services] transcribed %.2f s at %d Hz: \"%s\"", pcm.length / (double) rate, rate, text));
                // The language is echoed from the request, or "en" when none is given, rather than
                // detected from the audio.
                String lang = parts.containsKey("language") ? new String(parts.get("language"), StandardCharsets.UTF_8) : "en";
                return Reply.json(200, "{\"model\":" + MiniJson.quote(new String(parts.get("model"), StandardCharsets.UTF_8))
                        + ",\"text\":" + MiniJson.quote(text) + ",\"language\":" + MiniJson.quote(lang) + "}");
            }
            pos += 8 + len + (len & 1);
        }
        throw new IllegalArgumentException("file: WAV without fmt/data");
    }

    /** multipart/form-data: field name → content bytes. */
    private static final class Multipart {
        static Map<String, byte[]> parse(byte[] body, String boundary) {
            Map<String, byte[]> out = new HashMap<>();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delim, 0);
            while (start >= 0) {
                int headStart = start + delim.length + 2;
                int next = indexOf(body, delim, headStart);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                if (headEnd < 0 || headEnd > next) throw new IllegalArgumentException("malformed multipart part");
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    // The part's content ends at the CRLF before the next delimiter.
                    out.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                }
                start = next;
            }
            return out;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i + needle.length <= hay.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
