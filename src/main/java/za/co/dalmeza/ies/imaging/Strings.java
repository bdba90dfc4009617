package za.co.dalmeza.ies.imaging;

import java.util.Vector;

public class Strings {
	/* returns the string with any of the character in chars not contained within it. */
	public static String remove_characters(String string,String chars) {
		StringBuffer output = new StringBuffer();

		if ((string != null) && (chars != null)) {
			for (int i = 0;i < string.length();i ++) {
				if (chars.indexOf(string.charAt(i)) == -1) {
					output.append(string.charAt(i));
				}
			}
		}
		return(output.toString());
	}

	public static void strip_last_comma(StringBuffer sb) {
		if(sb!=null) {
			while((sb.length()>0)&&(sb.charAt(sb.length()-1)==',')) {
				sb.setLength(sb.length()-1);
			}
		}
	}

	public static void remove_characters(StringBuffer string,String chars) {
		if ((string!=null)&&(chars!=null)) {
			for (int i = 0;i < string.length();i ++) {
				if(chars.indexOf(string.charAt(i))>-1) {
					string.deleteCharAt(i--);
				}
			}
		}
	}
	public static String strip_whitespace(String str) {
		return remove_characters(str," \n\t");
	}
	public static String strip_tabs_and_lines(String str) {
		return replace(remove_characters(str,"\n\r"),"\t"," ");
	}
	public static String strip_tabs_and_trim_lines(String str) {
		if(str!=null) {
			String l = "\n\r";
			int i = 0;
			str = replace(str,"\t"," ");
			for(i = 0;i<str.length();i++) {
				if(l.indexOf(str.charAt(i))==-1) {break;}
			}
			str = str.substring(i);

			for(i = str.length()-1;i>=0;i--) {
				if(l.indexOf(str.charAt(i))==-1) {break;}
			}
			str = str.substring(0,i+1);
		}
		return str;
	}
	public static String convert_special(String str) {
		return replace(replace(replace(replace(replace(replace(str,"&lt;","<"),"&gt;",">"),"&quot;","\""),"&apos;","'"),"&amp;","&"),"&pound;","&");
	}

	public static int count(String str,char c) {
		int n = 0;
		for(int i = 0;i<str.length();i++) {
			if(str.charAt(i)==c) {n++;}
		}
		return n;
	}
	/* Delimits the string, then drops characters outside the printable ASCII range. */
	public static String clean(String str) {
		str = deLimit(str);
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			byte b = (byte)str.charAt(i);
			if ((b>=32)&&(b<=127)) {
				tmp.append((char)b);
			}
		}
		return tmp.toString();
	}

	/* Buffer for deLimit */
	private static  String traxBuf[] = new String[512];

	static {
		for(int l = 0;l<512;l++) {traxBuf[l] = "";}
		for (int l = 255; l >= 0; l--) {
			traxBuf[l] = new Character(((char) l)).toString();
		}
		traxBuf[0] = " ";
		traxBuf['\''] = "\\'";
		traxBuf['\"'] = "\\\"";
		traxBuf['\r'] = "\\n";
		traxBuf['\n'] = "\\n";
		traxBuf['<'] = "<";
		traxBuf['>'] = ">";
		traxBuf['\\'] = "\\\\";
	}

	public static String wrapDeLimitAndBreak(String str) {
		int l = str.length();
		String cline = "";
		StringBuffer out = new StringBuffer();
		boolean haswhite = false;
		boolean hasblack = false;
		int lastpos = 0;

		for (int n = 0;n<l ; n++) {
			switch ((int) str.charAt(n)) {
			case 0:
			case 32:
			case 9:
				haswhite = true; break;
			case 13:
			case 10:
				if (haswhite && !hasblack) {
					cline = "<br><br>";
				} else {
					cline = deLimit(str.substring(lastpos,n));
				}
				lastpos = n + 1; haswhite = false;
				hasblack = false;
				out.append(cline + " ");
				break;
			default:
				hasblack = true;
				break;
			}
		}
		out.append(deLimit(str.substring(lastpos)));
		return doBreak(out.toString());
	}

	public static String deLimit(String str) {
		int l = str.length();
		int n = 0;
		StringBuffer sb = new StringBuffer(l * 2);
		try {
			for (; n < l; n++) {
				int bv = (byte) str.charAt(n);
				if (bv<0) {
					bv += 256;
				}
				sb.append(traxBuf[bv]);
			}
		} catch (Exception e) {
			System.out.println("deLimit!");
			System.out.println(e.getMessage());
			System.out.println(n);
			System.out.println(str);
		}
		return sb.toString();
	}

	public static String deLimitAndBreak(String str) {
		return doBreak(deLimit(str));
	}

	public static String doBreak(String str) {
		StringBuffer splitter = new StringBuffer(str);
		for (int n = 1024; n < splitter.length(); n += 1028) {
			splitter.insert(n, "\"+\n\"");
		}
		return splitter.toString();
	}

	public static String breakAndDelimit(String str1, int len) {
		Vector<String> lineList = new Vector<String>();
		int n;
		for (n = 0; n < str1.length(); n += len) {
			lineList.add(str1.substring(n, Math.min(n + len, str1.length())));
		}
		StringBuffer splitter = new StringBuffer();
		for (n = 0; n < lineList.size(); n++) {
			splitter.append("\"" + deLimit(lineList.get(n)) + "\"" + (n == lineList.size() - 1 ? "" : "+\n"));
		}
		return splitter.toString();
	}

	public static String linedText(String str, byte lb) {
		str = replace(replace(str, "\"", "\\\""), "'", "\\'");
		byte b;
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			b = (byte)str.charAt(i);
			if (b == lb) {
				tmp.append("<br>");
			} else if ((b >= 32) && (b <= 127)) {
				tmp.append((char)b);
			} else {
				System.out.println(b);
			}
		}
		return tmp.toString();
	}

	/* returns str left padded with enough characters to make the string length = len */
	public static String lPad(String str, char pad, int len) {
		str = (str == null ? "" : str);
		while (str.length() < len) {
			str = pad + str;
		}
		return str;
	}
	public static String replace(String str, String strFind, String strReplace) {
		String returnStr = str;
		int start = returnStr.indexOf(strFind);
		while (start >= 0) {
			returnStr = returnStr.substring( 0 , start) + strReplace + returnStr.substring(start + strFind.length(), returnStr.length());
			start = returnStr.indexOf(strFind, start + strReplace.length());
		}
		return (returnStr);
	}

	public static String strip_end_commas(String str) {
		if(str!=null) {
			if(str.length()>0) {
				if(str.startsWith(",")) {
					str = str.substring(1);
				}
				if(str.length()>0) {
					if(str.charAt(str.length()-1)==',') {
						str = str.substring(0,str.length()-1);
					}
				}
			}
		}
		return str;
	}
	public static String trim(String str) {
		String whites = " \t\u0000\r\n";
		if(str!=null) {
			while((str.length()>0)&&(whites.indexOf(str.charAt(0))!=-1)) {
				str = str.substring(1);
			}
			while((str.length()>0)&&(whites.indexOf(str.charAt(str.length()-1))!=-1)) {
				str = str.substring(0,str.length()-1);
			}
		}
		return str;
	}
	public static String stripFromEnd(String sstr, String which) {
		if(sstr!=null) {
			StringBuffer str = new StringBuffer(sstr);
			while((str.length()>0)&&(which.indexOf(str.charAt(str.length()-1))>-1)) {
				str.deleteCharAt(str.length()-1);
			}
			return str.toString();
		}
		return null;
	}

}
