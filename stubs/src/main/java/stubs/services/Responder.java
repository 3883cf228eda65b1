// Stand-in for the language models behind the Anthropic and OpenAI APIs and the Claude Code CLI,
// written for ColonyMind's hosts; a rule-based responder, not a model.
package stubs.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers a prompt in the JSON schema it asks for, built from the prompt's own content: a
 * reflection ({@code speech_en}) speaks a recalled memory and turns "Wary of"/"Fond of" into
 * beliefs and the mood word into a mood shift; a conversation ({@code reply_en}) takes up the
 * player's message and remembers it when it claims something; "Reply with exactly: X" gets X.
 * Returns null for a prompt that asks for none of these.
 */
public final class Responder {
    private static final Pattern EXACTLY = Pattern.compile("Reply with exactly: (.+)");
    private static final Pattern SAYS = Pattern.compile(" says to you: \"(.*)\"\\s*\\nReply with the JSON only", Pattern.DOTALL);
    private static final Pattern NOW = Pattern.compile("Right now: (.*)");
    private static final Pattern FEELING = Pattern.compile(" \\(feeling (-?[0-9.]+)\\)$");
    private static final Pattern GREETING = Pattern.compile("(hello|hi|hey|greetings|good (morning|day|evening))\\b");
    private static final String QUESTION_WORDS = "who what where when why how which do does did is are was were can could will would have has";

    private Responder() {}

    public static String answer(String prompt) {
        if (prompt.contains("\"speech_en\"")) return reflect(prompt);
        if (prompt.contains("\"reply_en\"")) return converse(prompt);
        Matcher m = EXACTLY.matcher(prompt);
        return m.find() ? m.group(1).trim() : null;
    }

    private static String reflect(String prompt) {
        List<String> memories = bullets(prompt, "'s mind:");
        String speech = "", speechFr = "";
        if (!memories.isEmpty()) {
            // The most strongly felt memory (the first of equals) is the one spoken of.
            String fact = null;
            double feeling = 0;
            for (String m : memories) {
                Matcher f = FEELING.matcher(m);
                double v = f.find() ? Double.parseDouble(f.group(1)) : 0;
                if (fact == null || Math.abs(v) > Math.abs(feeling)) { fact = m; feeling = v; }
            }
            fact = FEELING.matcher(fact).replaceAll("").replace(" [hearsay]", "");
            String said = firstPerson(fact);
            speech = (feeling < -0.2 ? "It still troubles me. " : feeling > 0.2 ? "It warms my heart. " : "") + said;
            speechFr = "Je m'en souviens : " + fact;
        }
        Matcher now = NOW.matcher(prompt);
        String situation = now.find() ? now.group(1) : "";
        StringBuilder beliefs = new StringBuilder();
        String avoid = null, seek = null, mood = "";
        for (String part : situation.split("\\.\\s*")) {
            if (part.startsWith("Wary of ")) avoid = part.substring(8).trim();
            else if (part.startsWith("Fond of ")) seek = part.substring(8).trim();
            else if (part.startsWith("Mood: ")) mood = part.substring(6).trim();
        }
        if (avoid != null) belief(beliefs, avoid, "fears", -0.6, "best kept at a distance", "mieux vaut s'en tenir loin");
        if (seek != null) belief(beliefs, seek, "likes", 0.6, "good to be around", "agr\u00e9able \u00e0 fr\u00e9quenter");
        return "{\"speech_en\":" + MiniJson.quote(cut(speech, 140)) + ",\"speech_fr\":" + MiniJson.quote(cut(speechFr, 140))
                + ",\"mood_shift\":" + moodShift(mood) + ",\"beliefs\":[" + beliefs + "]"
                + ",\"avoid\":[" + (avoid == null ? "" : MiniJson.quote(avoid)) + "]"
                + ",\"seek\":[" + (seek == null ? "" : MiniJson.quote(seek)) + "]"
                + ",\"intent\":" + MiniJson.quote(avoid != null ? "keep away from " + avoid
                        : seek != null ? "spend time near " + seek : "carry on with the day") + "}";
    }

    private static String converse(String prompt) {
        Matcher m = SAYS.matcher(prompt);
        String said = m.find() ? m.group(1).trim() : "";
        String message = said.replaceAll("[.!?\\s]+$", "");
        List<String> known = bullets(prompt, "knows relevant to this:");
        String[] words = message.toLowerCase(Locale.ROOT).split("\\s+");
        boolean question = said.endsWith("?") || (" " + QUESTION_WORDS + " ").contains(" " + words[0] + " ");
        boolean greeting = GREETING.matcher(message.toLowerCase(Locale.ROOT)).lookingAt();
        boolean claim = !question && !greeting && words.length >= 3;
        double believed = prompt.contains("trusting and easily convinced") ? 0.9
                : prompt.contains("shrewd and hard to fool") ? 0.3 : 0.6;
        String reply, replyFr, remember = "";
        if (claim) {
            remember = cut(message, 100);
            reply = capital(message) + "? " + (believed > 0.8 ? "I believe you, I'll tell the others."
                    : believed < 0.5 ? "I doubt that very much." : "I'll keep it in mind.");
            replyFr = "\u00ab " + message + " \u00bb ? " + (believed > 0.8 ? "Je te crois."
                    : believed < 0.5 ? "J'en doute fort." : "Je m'en souviendrai.");
        } else if (question) {
            reply = capital(message) + "? " + (known.isEmpty() ? "I couldn't tell you, I know nothing of it."
                    : "All I can tell you: " + firstPerson(known.get(0)));
            replyFr = "\u00ab " + message + " \u00bb ? " + (known.isEmpty() ? "Je n'en sais rien." : known.get(0));
        } else {
            reply = capital(message.isEmpty() ? "hello" : message) + ", to you too.";
            replyFr = "\u00ab " + message + " \u00bb, \u00e0 toi aussi.";
        }
        return "{\"reply_en\":" + MiniJson.quote(cut(reply, 200)) + ",\"reply_fr\":" + MiniJson.quote(cut(replyFr, 200))
                + ",\"believed\":" + (claim ? believed : 0.0) + ",\"mood_shift\":" + (claim ? -0.1 : 0.1)
                + ",\"remember_en\":" + MiniJson.quote(remember) + ",\"remember_fr\":" + MiniJson.quote(remember) + "}";
    }

    private static void belief(StringBuilder out, String about, String relation, double valence, String note, String noteFr) {
        if (out.length() > 0) out.append(',');
        out.append("{\"about_en\":").append(MiniJson.quote(about)).append(",\"about_fr\":").append(MiniJson.quote(about))
                .append(",\"relation\":\"").append(relation).append("\",\"valence\":").append(valence)
                .append(",\"note_en\":").append(MiniJson.quote(note)).append(",\"note_fr\":").append(MiniJson.quote(noteFr)).append('}');
    }

    /** Thinking it over lifts the mood, the more the worse it was. */
    private static double moodShift(String mood) {
        switch (mood) {
            case "Agitated": case "Distressed": return 0.5;
            case "Gloomy": case "Uneasy": case "Restless": return 0.3;
            case "Calm": return 0.2;
            default: return 0.1;
        }
    }

    /** The "- ..." lines right after the line ending in {@code header}, without the "(nothing ...)" marker. */
    private static List<String> bullets(String prompt, String header) {
        List<String> out = new ArrayList<>();
        int at = prompt.indexOf(header);
        if (at < 0) return out;
        String[] lines = prompt.substring(prompt.indexOf('\n', at) + 1).split("\n");
        for (String line : lines) {
            if (!line.startsWith("- ")) break;
            if (!line.startsWith("- (nothing")) out.add(line.substring(2).trim());
        }
        return out;
    }

    /** "You fear the zombie." as the citizen would say it: "I fear the zombie." */
    private static String firstPerson(String fact) {
        return fact.replaceAll("\\b(told|to|with|for) you\\b", "$1 me").replaceAll("\\bYou\\b", "I").replaceAll("\\byou\\b", "I").replaceAll("\\b[Yy]our\\b", "my")
                .replace(" [hearsay]", "");
    }

    private static String capital(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String cut(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    /**
     * Stand-in for the Claude Code CLI: {@code -p <prompt> [--output-format json] [--model m] ...};
     * prints {@code {"type":"result","result":...}} (or the bare text without json output).
     */
    public static void main(String[] args) {
        String prompt = null;
        boolean json = false;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-p")) prompt = args[++i];
            else if (args[i].equals("--output-format")) json = args[++i].equals("json");
        }
        String text = prompt == null ? null : answer(prompt);
        if (text == null) {
            System.err.println("claude (stand-in): no prompt it can answer");
            System.exit(1);
        }
        System.out.println(json ? "{\"type\":\"result\",\"result\":" + MiniJson.quote(text) + "}" : text);
    }
}
