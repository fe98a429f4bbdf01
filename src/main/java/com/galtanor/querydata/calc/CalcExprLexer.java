/*
 * Hand-written ANTLR 2 CharScanner that splits a calculation expression into the token types named
 * in CalcExprParserTokenTypes. nextToken loops past whitespace and line breaks, then chooses a
 * token by its first character: operators and punctuation go through single, digits through
 * number, letters or "_" through func, and quotes through string. Recognition and stream errors
 * are rethrown as the TokenStream exceptions the parser expects.
 */
package com.galtanor.querydata.calc;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.MismatchedCharException;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.Reader;

/**
 * 运算表达式的词语分析器，为 CalcExprParser 提供词语：<br>
 * DOUBLE（数字，可带一位小数点）、STRING（单引号或双引号括起，取去掉引号并转义后的内容，
 * 转义为 \n \r \t \' \" \\）、FUNC（函数名）、+ - * / ( ) ,；空白与换行跳过。
 */
public class CalcExprLexer extends CharScanner implements CalcExprParserTokenTypes, TokenStream {

	/**
	 * CalcExprLexer构造函数.
	 * @param in 表达式的输入
	 */
	public CalcExprLexer(Reader in) {
		super(new CharBuffer(in));
		setCaseSensitive(true);
	}

	/** {@inheritDoc} */
	public Token nextToken() throws TokenStreamException {
		try {
			for (;;) {
				// Clears the text buffer so that skipped whitespace never ends up in the next
				// token's text.
				resetText();
				char c = LA(1);
				switch (c) {
				case ' ':
				case '\t':
				case '\f':
					consume();
					break;
				case '\r':
					consume();
					// A "\r\n" pair counts as one line.
					if (LA(1) == '\n') {
						consume();
					}
					newline();
					break;
				case '\n':
					consume();
					newline();
					break;
				case '+':
					return single(PLUS);
				case '-':
					return single(MINUS);
				case '*':
					return single(MUL);
				case '/':
					return single(DIV);
				case '(':
					return single(LPAREN);
				case ')':
					return single(RPAREN);
				case ',':
					return single(COMMA);
				case '\'':
				case '"':
					return string(c);
				default:
					if (c == EOF_CHAR) {
						return makeToken(Token.EOF_TYPE);
					}
					if (c >= '0' && c <= '9') {
						return number();
					}
					if (Character.isLetter(c) || c == '_') {
						return func();
					}
					// Any other character, such as "%" or a leading ".", cannot start a token and
					// fails with its line and column.
					throw new NoViableAltForCharException(c, getFilename(), getLine(), getColumn());
				}
			}
		} catch (RecognitionException e) {
			throw new TokenStreamRecognitionException(e);
		} catch (CharStreamException e) {
			if (e instanceof CharStreamIOException) {
				throw new TokenStreamIOException(((CharStreamIOException) e).io);
			}
			throw new TokenStreamException(e.getMessage());
		}
	}

	/** 单个字符的词语. */
	private Token single(int type) throws CharStreamException {
		consume();
		return token(type, getText());
	}

	/** DOUBLE: 数字 ('.' 数字)?. */
	private Token number() throws RecognitionException, CharStreamException {
		digits();
		if (LA(1) == '.') {
			consume();
			// A dot must be followed by a digit. "3.25" is one DOUBLE, while "3." fails here. A
			// second dot, as in "1.2.3", ends the token, and the next call then fails on ".".
			matchRange('0', '9');
			digits();
		}
		return token(DOUBLE, getText());
	}

	private void digits() throws CharStreamException {
		while (LA(1) >= '0' && LA(1) <= '9') {
			consume();
		}
	}

	/** FUNC: 字母或下划线开头，后跟字母、数字或下划线. */
	private Token func() throws CharStreamException {
		// Letters and digits follow Character rules, so non-ASCII letters are accepted too. For
		// example, "sum_2(" gives FUNC "sum_2" and then LPAREN.
		while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_') {
			consume();
		}
		return token(FUNC, getText());
	}

	/** STRING: 去掉两端引号并转义. */
	private Token string(char quote) throws RecognitionException, CharStreamException {
		StringBuilder value = new StringBuilder();
		match(quote);
		for (;;) {
			char c = LA(1);
			// Only the same quote as the opening one closes the string, so the other kind may
			// appear unescaped inside, as in 'say "hi"'.
			if (c == quote) {
				break;
			}
			if (c == EOF_CHAR) {
				throw new MismatchedCharException(c, quote, false, this);
			}
			consume();
			if (c == '\\') {
				c = LA(1);
				if (c == EOF_CHAR) {
					throw new MismatchedCharException(c, quote, false, this);
				}
				consume();
				switch (c) {
				case 'n':
					value.append('\n');
					break;
				case 'r':
					value.append('\r');
					break;
				case 't':
					value.append('\t');
					break;
				case '\'':
				case '"':
				case '\\':
					value.append(c);
					break;
				default:
					// An unknown escape keeps its backslash, so "\d" stays as the two characters
					// backslash and d.
					value.append('\\').append(c);
				}
			} else {
				// Only a bare "\n" inside a string advances the line count.
				if (c == '\n') {
					newline();
				}
				value.append(c);
			}
		}
		match(quote);
		// The token text is the unescaped content without quotes, whereas other tokens carry the
		// matched input as their text.
		return token(STRING, value.toString());
	}

	private Token token(int type, String text) {
		Token token = makeToken(type);
		token.setText(text);
		return token;
	}
}
