/*
 * Evaluates arithmetic and string-joining expressions directly while parsing them, without
 * building a tree. expr handles + and -, mexpr handles * and /, and atom handles numbers, strings,
 * parentheses and function calls; each rule calls the next, so * and / bind tighter than + and -.
 * Values come back up as Integer, Double or StringBuilder and are combined by plus, minus, mul and
 * div. Function calls gather their arguments by recursing into expr and pass them to the
 * Calculator, so setCalculator and setExpr must be called before parsing. The first recognition
 * error stops the parse with the exception thrown by reportError.
 */
package com.galtanor.querydata.calc;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import bof.BOFException;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.querydata.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * 运算表达式求值.
 */
public class CalcExprParser extends LLkParser implements CalcExprParserTokenTypes {

  /** 表达式执行主体. */
  private Calculator calculator;
  
  /** 运算的表达式. */
  private String expr;

  /**
   * 取得表达式执行主体.
   * @return 表达式执行主体
   */
  public Calculator getCalculator() {
    return calculator;
  }

  /**
   * 设置表达式执行主体.
   * @param calculator 表达式执行主体
   */
  public void setCalculator(Calculator calculator) {
    // Must be set before any input containing a function call is parsed, because atom calls it
    // without a null check.
    this.calculator = calculator;
  }

  /**
   * 取得运算的表达式.
   * @return 运算的表达式
   */
  public String getExpr() {
    return expr;
  }

  /**
   * 设置运算的表达式.
   * @param expr 运算的表达式
   */
  public void setExpr(String expr) {
    // Read only by reportError, which shows the whole input text in the error detail.
    this.expr = expr;
  }

  /** {@inheritDoc} */
  public void reportError(RecognitionException ex) {
    // Throws rather than recording the error, so parsing stops at the first syntax error. The
    // detail holds the line, the column and the text given to setExpr, or null if setExpr was
    // never called.
    throw new BOFException(GaltaNorErrorCode.EXPR_PARSE_ERROR).setDetail("\n" + "at line:" + ex.getLine()
        + " column:" + ex.getColumn() + "\n" + expr);
  }

  /**
   * 加运算.
   * @param op1 操作数1.
   * @param op2 操作数2.
   * @return 运算结果
   */
  public Object plus(Object op1, Object op2) {
    // A null right operand leaves the left one unchanged. A StringBuilder on the left takes the
    // right by append, changing it in place: ab + 1 gives ab1. A number on the left with a
    // StringBuilder on the right puts the number first: 1 + ab gives 1ab. Two Integers give an int
    // that wraps on overflow, and any Double makes a double: 1 + 2.5 gives 3.5.
    if (op2 == null)
      return op1;
    if (op1 instanceof StringBuilder) {
      return ((StringBuilder) op1).append(op2);
    } else if (op1 instanceof Integer) {
      if (op2 instanceof Integer) {
        return ((Integer) op1).intValue() + ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Integer) op1).intValue() + ((Double) op2).doubleValue();
      } else {
        return ((StringBuilder) op2).insert(0, op1);
      }
    } else if (op1 instanceof Double) {
      if (op2 instanceof Integer) {
        return ((Double) op1).doubleValue() + ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Double) op1).doubleValue() + ((Double) op2).doubleValue();
      } else {
        return ((StringBuilder) op2).insert(0, op1);
      }
    } else {
      // Reached when the left operand is null, or is neither a number nor a StringBuilder.
      throw new IllegalArgumentException(op1 + ":" + op2);
    }
  }

  /**
   * 减运算.
   * @param op1 操作数1.
   * @param op2 操作数2.
   * @return 运算结果
   */
  public Object minus(Object op1, Object op2) {
    // Unlike plus, only pairs of numbers are accepted, so a StringBuilder on either side falls
    // through to the exception. Integer minus Integer stays an int, and any Double makes the
    // result a double.
    if (op2 == null)
      return op1;
    if (op1 instanceof Integer) {
      if (op2 instanceof Integer) {
        return ((Integer) op1).intValue() - ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Integer) op1).intValue() - ((Double) op2).doubleValue();
      }
    } else if (op1 instanceof Double) {
      if (op2 instanceof Integer) {
        return ((Double) op1).doubleValue() - ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Double) op1).doubleValue() - ((Double) op2).doubleValue();
      }
    }
    throw new IllegalArgumentException(op1 + ":" + op2);
  }

  /**
   * 乘运算.
   * @param op1 操作数1.
   * @param op2 操作数2.
   * @return 运算结果
   */
  public Object mul(Object op1, Object op2) {
    // Follows the same type rules as minus, and an int product wraps on overflow.
    if (op2 == null)
      return op1;
    if (op1 instanceof Integer) {
      if (op2 instanceof Integer) {
        return ((Integer) op1).intValue() * ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Integer) op1).intValue() * ((Double) op2).doubleValue();
      }
    } else if (op1 instanceof Double) {
      if (op2 instanceof Integer) {
        return ((Double) op1).doubleValue() * ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Double) op1).doubleValue() * ((Double) op2).doubleValue();
      }
    }
    throw new IllegalArgumentException(op1 + ":" + op2);
  }

  /**
   * 除运算.
   * @param op1 操作数1.
   * @param op2 操作数2.
   * @return 运算结果
   */
  public Object div(Object op1, Object op2) {
    if (op2 == null)
      return op1;
    if (op1 instanceof Integer) {
      if (op2 instanceof Integer) {
        // Two Integers use Java int division, which truncates toward zero: 7 / 2 gives 3 and -7 /
        // 2 gives -3. An Integer zero divisor throws ArithmeticException. With a Double on either
        // side, 7 / 2.0 gives 3.5, and a zero divisor gives infinity or NaN instead.
        return ((Integer) op1).intValue() / ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Integer) op1).intValue() / ((Double) op2).doubleValue();
      }
    } else if (op1 instanceof Double) {
      if (op2 instanceof Integer) {
        return ((Double) op1).doubleValue() / ((Integer) op2).intValue();
      } else if (op2 instanceof Double) {
        return ((Double) op1).doubleValue() / ((Double) op2).doubleValue();
      }
    }
    throw new IllegalArgumentException(op1 + ":" + op2);
  }

  /**
   * 将字符串包装为StringBuilder.<br>
   * @param str 输入字符串
   * @return 包含输入字符串的StringBuilder
   */
  public StringBuilder unescape(String str) {
    // Each STRING token gets a new builder, so plus can append to it in place without affecting
    // any other token.
    return new StringBuilder(str);
  }

  /**
   * CalcExprParser构造函数.
   * @param tokenBuf 词语缓存
   * @param k k值
   */
  protected CalcExprParser(TokenBuffer tokenBuf, int k) {
    super(tokenBuf, k);
    // tokenNames is indexed by token type, and _tokenNames lines up with CalcExprParserTokenTypes,
    // for example index 4 is PLUS.
    tokenNames = _tokenNames;
  }

  /**
   * CalcExprParser构造函数.
   * @param tokenBuf 词语缓存
   */
  public CalcExprParser(TokenBuffer tokenBuf) {
    // One token of lookahead is enough, because every choice in the rules is made on LA(1).
    this(tokenBuf, 1);
  }

  /**
   * CalcExprParser构造函数.
   * @param lexer 词语分析器
   * @param k k值
   */
  protected CalcExprParser(TokenStream lexer, int k) {
    super(lexer, k);
    tokenNames = _tokenNames;
  }

  /**
   * CalcExprParser构造函数.
   * @param lexer 词语分析器
   */
  public CalcExprParser(TokenStream lexer) {
    this(lexer, 1);
  }

  /**
   * CalcExprParser构造函数.
   * @param state 输入状态
   */
  public CalcExprParser(ParserSharedInputState state) {
    super(state, 1);
    tokenNames = _tokenNames;
  }

  /**
   * rule expr.
   * @return 运算结果
   * @throws RecognitionException 语法错误
   * @throws TokenStreamException 词语错误
   */
  public final Object expr() throws RecognitionException, TokenStreamException {
    Object object = null;

    Object temp = null;

    try { // for error handling
      // Only a token that can start a term, or end of input, is accepted here. Anything else
      // raises NoViableAltException, which ends up in reportError.
      switch (LA(1)) {
      case STRING:
      case DOUBLE:
      case LPAREN:
      case FUNC: {
        object = mexpr();
        // The loop is left-associative: each + or - folds the next mexpr into the running value,
        // so 1 - 2 - 3 is (1 - 2) - 3 = -4. Any other token ends the loop and is left for the
        // caller, such as RPAREN or COMMA in atom.
        loop: for (;;) {
          switch (LA(1)) {
          case PLUS: {
            match(PLUS);
            temp = mexpr();
            object = plus(object, temp);
            break;
          }
          case MINUS: {
            match(MINUS);
            temp = mexpr();
            object = minus(object, temp);
            break;
          }
          default:
            break loop;
          }
        }
        break;
      }
      case EOF: {
        match(Token.EOF_TYPE); // 算式为""时没有内容，返回object为null.
        break;
      }
      default:
        throw new NoViableAltException(LT(1), getFilename()); 
      }
    } catch (RecognitionException ex) {
      reportError(ex);
      recover(ex, _tokenSet_0);
    }
    return object;
  }

  /**
   * rule mexpr.
   * @return 运算结果
   * @throws RecognitionException 语法错误
   * @throws TokenStreamException 词语错误
   */
  public final Object mexpr() throws RecognitionException, TokenStreamException {
    Object object = null;

    Object temp = null;

    try { // for error handling
      object = atom();
      // Folds left to right in the same way, one level below expr: 8 / 2 * 3 is (8 / 2) * 3 = 12,
      // and in 1 + 2 * 3 the product is worked out first.
      for (;;) {
        switch (LA(1)) {
        case MUL: {
          match(MUL);
          temp = atom();
          object = mul(object, temp);
          break;
        }
        case DIV: {
          match(DIV);
          temp = atom();
          object = div(object, temp);
          break;
        }
          default:
            return object;
        }
      }
    } catch (RecognitionException ex) {
      reportError(ex);
      recover(ex, _tokenSet_1);
    }
    return object;
  }

  /**
   * rule atom.
   * @return 运算结果
   * @throws RecognitionException 语法错误
   * @throws TokenStreamException 词语错误
   */
  public final Object atom() throws RecognitionException, TokenStreamException {
    Object object = null;

    Token t1 = null;
    Token t2 = null;
    Token t3 = null;

    Object temp = null;
    List<Object> paramList;

    try { // for error handling
      switch (LA(1)) {
      case DOUBLE: {
        t1 = LT(1);
        match(DOUBLE);
        // A literal with a dot becomes a Double and one without becomes an Integer: 3 gives
        // Integer 3, 3.0 gives Double 3.0, and the choice changes how div behaves. Digits beyond
        // the int range make parseInt throw NumberFormatException.
        if (t1.getText().indexOf('.') >= 0) {
          object = Double.parseDouble(t1.getText());
        } else {
          object = Integer.parseInt(t1.getText());
        }
        break;
      }
      case STRING: {
        t2 = LT(1);
        match(STRING);
        object = unescape(t2.getText());
        break;
      }
      case LPAREN: {
        // Restarts at expr, so precedence starts again inside the parentheses, and the closing
        // RPAREN must follow.
        match(LPAREN);
        object = expr();
        match(RPAREN);
        break;
      }
      case FUNC: {
        t3 = LT(1);
        match(FUNC);
        paramList = new ArrayList<Object>();
        match(LPAREN);
        {
          // Each argument is a full expr, and arguments are separated by commas and kept in order.
          // For f() the RPAREN case leaves the list empty. On EOF, expr matches end of input and
          // adds null, and match(RPAREN) then fails.
          switch (LA(1)) {
          case EOF:
          case STRING:
          case DOUBLE:
          case LPAREN:
          case FUNC: {
            temp = expr();
            paramList.add(temp);
            while (LA(1) == COMMA) {
              match(COMMA);
              temp = expr();
              paramList.add(temp);
            }
            break;
          }
          case RPAREN: {
            break;
          }
          default:
            throw new NoViableAltException(LT(1), getFilename());
          }
        }
        match(RPAREN);
        // The function token's text is the name passed to the calculator with the argument list,
        // and the result becomes this atom's value for the operators around it.
        object = calculator.executeFunction(t3.getText(), paramList);
        break;
      }
      default:
        throw new NoViableAltException(LT(1), getFilename());
      }
    } catch (RecognitionException ex) {
      reportError(ex);
      recover(ex, _tokenSet_2);
    }
    return object;
  }

  public static final String[] _tokenNames = { "<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "PLUS", "MINUS", "MUL",
      "DIV", "DOUBLE", "STRING", "LPAREN", "RPAREN", "FUNC", "COMMA", "NEWLINE", "SPACE", "ESC" };

  /**
   * Token sets passed to recover by expr, mexpr and atom respectively, with one bit for each token
   * type.
   */
  private static final long[] mk_tokenSet_0() {
    long[] data = { 10240L, 0L };
    return data;
  }

  public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

  private static final long[] mk_tokenSet_1() {
    long[] data = { 10288L, 0L };
    return data;
  }

  public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

  private static final long[] mk_tokenSet_2() {
    long[] data = { 10480L, 0L };
    return data;
  }

  public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
}
