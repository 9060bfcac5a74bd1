/** Stand-in helper for the LP point server: writes JSON replies and reads the flat JSON object the SDK posts. */
package com.selnolio.lpserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0)
					sb.append(',');
				write(sb, ((List<?>) v).get(i));
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v == null) {
			sb.append("null");
		} else {
			string(sb, v.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads {"key":"value",...}; values that are not strings are kept as their text. */
	static Map<String, String> parseFlat(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		int[] pos = { skip(text, text.indexOf('{') + 1) };
		while (pos[0] < text.length() && text.charAt(pos[0]) != '}') {
			String key = readString(text, pos);
			pos[0] = skip(text, text.indexOf(':', pos[0]) + 1);
			String value;
			if (text.charAt(pos[0]) == '"') {
				value = readString(text, pos);
			} else {
				int end = pos[0];
				while (end < text.length() && ",}".indexOf(text.charAt(end)) < 0)
					end++;
				value = text.substring(pos[0], end).trim();
				pos[0] = end;
			}
			map.put(key, value);
			pos[0] = skip(text, pos[0]);
			if (pos[0] < text.length() && text.charAt(pos[0]) == ',')
				pos[0] = skip(text, pos[0] + 1);
		}
		return map;
	}

	private static int skip(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}

	private static String readString(String s, int[] pos) {
		StringBuilder sb = new StringBuilder();
		int i = pos[0] + 1;
		while (s.charAt(i) != '"') {
			char c = s.charAt(i++);
			if (c == '\\') {
				char e = s.charAt(i++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		pos[0] = i + 1;
		return sb.toString();
	}
}
