/*
 * Text field for the Vaadin client that reformats typing according to a Util.Tipos: fixed document
 * and code layouts, hour, plate and phone layouts, upper or lower case, and numeric amounts with
 * grouping, decimals, sign and a prefix or suffix. setTipo picks the type and sets the digit cap,
 * and for numeric types also the decimal places and symbols. Each keystroke passes through three
 * handlers in browser order: key-down records the caret, the prior text and whether the key is
 * special, and applies Delete and Backspace to the numeric state. Key-press, unless that flag is
 * set, builds the new text and usually cancels the browser's own insertion. Key-up passes the text
 * back through setValue when it changed, was emptied or Backspace was pressed. Numeric types keep
 * their digits in fields and rebuild the whole display with mascarar on each change, while the
 * other types rebuild it from the current text.
 */
package com.zennovo.client;

import com.zennovo.client.Util.Tipos;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.vaadin.client.ui.VTextField;

@SuppressWarnings("serial")
public class ZennoVoWidget extends VTextField {
	/**
	 * Cap on digits, without mask characters, set by setTipo; 0 means no cap in the numeric path,
	 * and the fixed layouts add their punctuation only when the digit count reaches it.
	 */
	private int maxSize = 0;
	/**
	 * True when the last key-down was a modifier, navigation or editing key; key-press then does
	 * nothing, and key-up ignores the change unless the key was Backspace.
	 */
	private boolean specialKeyDown;
	/**
	 * Caret position at key-down, used by the upper- and lower-case path to place the caret after
	 * the inserted character.
	 */
	private int prevCursor;
	/**
	 * Text before the key, compared at key-up to tell whether the keystroke changed anything;
	 * emptied after each key-up.
	 */
	private String oldValue = "";
	/**
	 * Numeric state: negativo is the sign, comma says whether digits now go to the fraction, valor
	 * holds the integer digits and decimal the fraction digits; mascarar renders the display from
	 * these alone.
	 */
	private boolean negativo = false;
	private boolean comma = false;
	private String valor = "";
	private String decimal = "";
	/**
	 * Set when the text is emptied through setText; the next numeric key-press resets the numeric
	 * state first, so the old number is not continued.
	 */
	private boolean clear = false;
	/**
	 * Fraction digits shown by numeric types; 0 selects the integer mask, and separator keys are
	 * then ignored.
	 */
	private int casasDecimais = 0;
	private String simboloanterior = "";
	private String simboloposterior = "";
	/**
	 * When true the mask groups with '.' and uses ',' for decimals; when false the two roles swap.
	 */
	private boolean virgulacomodecimal = true;
	/**
	 * Result of the last HORA or CPF/CNPJ keystroke check, readable through isValid.
	 */
	private boolean valid = false;
	
	/**
	 * Starts as NORMAL, which with maxSize 0 leaves typing to the browser.
	 */
	private Util.Tipos tipo = Util.Tipos.NORMAL;

	public ZennoVoWidget() {
		super();
		// Field initializers run after super() and before this body, so the handler fields
		// declared below are already set here. The shared fields rely on key-down, key-press and
		// key-up arriving in that order.
		addKeyDownHandler(keyDownHandler);
		addKeyPressHandler(keyPressHandler);
		addKeyUpHandler(keyUpHandler);
	}

	private final KeyDownHandler keyDownHandler = new KeyDownHandler() {
		public void onKeyDown(KeyDownEvent event) {
			if (isReadOnly())
				return;

			int nativeKeyCode = event.getNativeKeyCode();
			// Backspace, Delete, Enter, Escape, Tab, paging keys, arrows and modifiers count as
			// special, so key-press skips them; printable keys leave this false.
			specialKeyDown = event.isAnyModifierKeyDown() || event.isAltKeyDown() || event.isControlKeyDown() || event.isMetaKeyDown()
					|| event.isShiftKeyDown() || event.isDownArrow() || event.isLeftArrow() || event.isRightArrow() || event.isUpArrow()
					|| nativeKeyCode == KeyCodes.KEY_END || nativeKeyCode == KeyCodes.KEY_HOME || nativeKeyCode == KeyCodes.KEY_DOWN
					|| nativeKeyCode == KeyCodes.KEY_UP || nativeKeyCode == KeyCodes.KEY_LEFT || nativeKeyCode == KeyCodes.KEY_RIGHT
					|| nativeKeyCode == KeyCodes.KEY_BACKSPACE || nativeKeyCode == KeyCodes.KEY_DELETE || nativeKeyCode == KeyCodes.KEY_PAGEDOWN
					|| nativeKeyCode == KeyCodes.KEY_PAGEUP || nativeKeyCode == KeyCodes.KEY_ENTER || nativeKeyCode == KeyCodes.KEY_ESCAPE
					|| nativeKeyCode == KeyCodes.KEY_ALT || nativeKeyCode == KeyCodes.KEY_CTRL || nativeKeyCode == KeyCodes.KEY_SHIFT
					|| nativeKeyCode == KeyCodes.KEY_TAB;

			// Captured before the browser edits the text, for key-press and key-up to work from.
			prevCursor = getCursorPos();
			oldValue = ZennoVoWidget.super.getValue();
			if (oldValue == null)
				oldValue = "";

			// For numeric types, Delete and Backspace change the digit fields directly, since the
			// display is rebuilt from those fields and not from the text.
			if (tipo == Tipos.NUMÉRICO || tipo == Tipos.MOEDA || tipo == Tipos.PORCENTAGEM || tipo == Tipos.METRO || tipo == Tipos.DECIMAL) {
				// Delete clears the whole number, not one character: the display is rebuilt from
				// the emptied fields, keeping prefix and suffix, and the browser's own deletion is
				// cancelled.
				if (nativeKeyCode == KeyCodes.KEY_DELETE) {
					valor = "";
					decimal = "";
					comma = false;
					negativo = false;
					mascarar();
					event.preventDefault();
					// Delete was flagged special above, so flipping the flag makes it false and
					// key-up then treats the changed text as an edit to pass on.
					specialKeyDown = !specialKeyDown;
					return;
				}
				// Backspace drops the last typed digit: with valor "123" and no separator it
				// becomes "12"; after the separator it drops the last fraction digit, and with no
				// fraction digits left it leaves fraction mode.
				if (nativeKeyCode == KeyCodes.KEY_BACKSPACE) {
					if (!comma) {
						if (valor.length() != 0)
							valor = valor.substring(0, valor.length() - 1);
					} else {
						if (decimal.length() != 0)
							decimal = decimal.substring(0, decimal.length() - 1);
						else
							comma = false;
					}
					// As with Delete, this clears the flag set above; key-up also passes Backspace
					// on in any case.
					specialKeyDown = !specialKeyDown;
				}
			}
		}
	};
	
	/**
	 * Builds the new text for each typed character according to tipo. Fixed layouts strip their
	 * punctuation, insert the key at the caret, cut the result to maxSize and add the punctuation
	 * back only at full length.
	 */
	private final KeyPressHandler keyPressHandler = new KeyPressHandler() {
		public void onKeyPress(KeyPressEvent event) {

			// Keys flagged at key-down are left to the browser without being cancelled.
			if (specialKeyDown)
				return;

			if (isReadOnly())
				return;

			char keyChar = event.getCharCode();

			// Voter-title layout: 12 digits shown as "1234 5678 9012"; a Backspace or Delete
			// character clears the field.
			if (tipo == Tipos.TÍTULO_ELEITORAL) {
				if ((!Character.isDigit(keyChar) && keyChar != KeyCodes.KEY_BACKSPACE && keyChar != KeyCodes.KEY_DELETE)) {
					event.preventDefault();
					return;
				} else {
					String s = "";
					if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
						setValue("");
						event.preventDefault();
					} else {
						event.preventDefault();
						StringBuilder stringBuilder = new StringBuilder(getValue());
						stringBuilder.insert(getCursorPos(), keyChar);
						// Spaces from an earlier formatting are removed, so the length is a pure
						// digit count to compare with maxSize.
						s = stringBuilder.toString().replaceAll("\\ ", "");
						// Digits past 12 are cut from the end, so typing at the start of a full
						// field pushes its last digit out.
						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);
						if (s.length() == maxSize) {
							s  = s.substring(0, 4) + " " + s.substring(4, 8) + " " + s.substring(8, 12);
						}
						setValue(s);
					}
				}
			} else if (tipo == Tipos.HORA) {
				// HORA takes four digits shown as "hh:mm"; a digit rejected for its caret position
				// leaves valid false and the text unchanged.
				if ((!Character.isDigit(keyChar) && keyChar != KeyCodes.KEY_BACKSPACE && keyChar != KeyCodes.KEY_DELETE)) {
					event.preventDefault();
					return;
				} else {
					String s = "";
					if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
						setValue("");
						event.preventDefault();
					} else {
						event.preventDefault();
						valid = true;
						// Each caret position accepts only some digits: position 0 allows 0-2,
						// position 1 allows 0-3 after a 2, position 2 allows 0-5, and position 4
						// allows any digit.
						if (getCursorPos() == 0 && !"012".contains(keyChar + "")) valid = false;
						else if (getCursorPos() == 1 && getValue().startsWith("2") && !"0123".contains(keyChar + "")) valid = false;
						else if (getCursorPos() == 2 && !"012345".contains(keyChar + "")) valid = false;
						else if (getCursorPos() == 4 && !"0123456789".contains(keyChar + "")) valid = false;
						if (!valid) {
							event.preventDefault();
							return;
						}
						
						StringBuilder stringBuilder = new StringBuilder(getValue());
						stringBuilder.insert(getCursorPos(), keyChar);
						// The colon is removed, so "12:34" counts as 4 digits; with maxSize 4 a
						// fifth digit is cut off.
						s = stringBuilder.toString().replaceAll("\\:", "");
						
						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);
						if (s.length() == maxSize) {
							// For example "0930" becomes "09:30".
							s  = s.substring(0, 2) + ":" + s.substring(2, 4);
						}
						setValue(s);
					}
				}
			} else if (tipo != Tipos.NUMÉRICO && tipo != Tipos.MOEDA && tipo != Tipos.PORCENTAGEM && tipo != Tipos.METRO && tipo != Tipos.DECIMAL) {
				// Plate layout: three letters then four digits, shown as "ABC-1234"; digits are
				// refused among the first three characters, which are upper-cased, and anything
				// but digits is refused after them.
				if (tipo == Tipos.PLACA) {
					if (getValue().length() < 3) {
						if (Character.isDigit(keyChar)) {
							event.preventDefault();
							return;
						}
						keyChar = Character.toUpperCase(keyChar);
						event.preventDefault();
					} else if (getValue().length() >= 3) {
						if (!Character.isDigit(keyChar)) {
							event.preventDefault();
							return;
						}
					}

					String s = "";
					if (keyChar != KeyCodes.KEY_BACKSPACE && keyChar != KeyCodes.KEY_DELETE) {
						StringBuilder stringBuilder = new StringBuilder(getValue());
						stringBuilder.insert(getCursorPos(), keyChar);
						s = stringBuilder.toString().replaceAll("\\-", "");
					} else
						s = getValue().replaceAll("\\-", "");

					// The hyphen is removed before cutting to 7 characters, so the formatted
					// 8-character text does not count against the cap.
					s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);
					if (s.length() == maxSize)
						s = s.substring(0, 3) + "-" + s.substring(3, 7);

					event.preventDefault();
					setValue(s);
				}
				else if (tipo == Tipos.TELEFONE) {
					// Phone digits, up to 13, are laid out by how many there are; other characters
					// are cancelled.
					if ((Character.isDigit(keyChar) || keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE)) {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\+", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\+", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\-", "");
						}

						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// For example "12345678" becomes "1234-5678", 11 digits become
						// "(12)34567-8901", and 13 digits "+12(34)56789-0123"; fewer than 8 digits
						// stay bare.
						if (s.length() == 8 || s.length() == 9)
							s = s.substring(0, s.length() - 4) + "-" + s.substring(s.length() - 4, s.length());
						else if (s.length() == 10)
							s = "(" + s.substring(0, 2) + ")" + s.substring(2, 6) + "-" + s.substring(s.length() - 4);
						else if (s.length() == 11)
							s = "(" + s.substring(0, 2) + ")" + s.substring(2, 7) + "-" + s.substring(s.length() - 4);
						else if (s.length() == 12)
							s = "+" + s.substring(0, 2) + "(" + s.substring(2, 4) + ")" + s.substring(4, 8) + "-" + s.substring(s.length() - 4);
						else if (s.length() == 13)
							s = "+" + s.substring(0, 2) + "(" + s.substring(2, 4) + ")" + s.substring(4, 9) + "-" + s.substring(s.length() - 4);

						event.preventDefault();
						setValue(s);
					} else
						event.preventDefault();
				}
				else if (tipo == Tipos.CEP) {
					// Postal-code layout; it strips '.', '/' and '-' like the branches below.
					if ((Character.isDigit(keyChar) || keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE)) {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						}

						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// Eight digits "12345678" become "12.345-678".
						if (s.length() == maxSize)
							s = s.substring(0, 2) + "." + s.substring(2, 5) + "-" + s.substring(5, 8);

						event.preventDefault();
						setValue(s);
					} else
						event.preventDefault();
				}
				else if (tipo == Tipos.COD_IBGE) {
					if ((Character.isDigit(keyChar) || keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE)) {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						}

						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// Seven digits "1234567" become "12.345.67".
						if (s.length() == maxSize)
							s = s.substring(0, 2) + "." + s.substring(2, 5) + "." + s.substring(5, 7);

						event.preventDefault();
						setValue(s);
					} else
						event.preventDefault();
				}
				else if (tipo == Tipos.CNAE) {
					if ((Character.isDigit(keyChar) || keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE)) {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						}

						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// Seven digits "1234567" become "12.34-5/67".
						if (s.length() == maxSize)
							s = s.substring(0, 2) + "." + s.substring(2, 4) + "-" + s.substring(4, 5) + "/" + s.substring(5, 7);

						event.preventDefault();
						setValue(s);
					} else
						event.preventDefault();
				}
				else if (tipo == Tipos.NCM) {
					if ((Character.isDigit(keyChar) || keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE)) {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						}

						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// Eight digits "12345678" become "1234.56.78".
						if (s.length() == maxSize)
							s = s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8);

						event.preventDefault();
						setValue(s);
					} else
						event.preventDefault();
				}
				else if (tipo == Tipos.CFOP) {
					if ((Character.isDigit(keyChar) || keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE)) {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						}

						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// Four digits "1234" become "1.234".
						if (s.length() == maxSize)
							s = s.substring(0, 1) + "." + s.substring(1, 4);

						event.preventDefault();
						setValue(s);
					} else
						event.preventDefault();
				}
				else if (tipo == Tipos.CPF_CNPJ || tipo == Tipos.CPF || tipo == Tipos.CNPJ) {
					// Only digits and Backspace or Delete characters pass; other keys are
					// cancelled without touching valid.
					if (!Character.isDigit(keyChar) && keyChar != KeyCodes.KEY_BACKSPACE && keyChar != KeyCodes.KEY_DELETE)
						event.preventDefault();
					else {

						String s = "";
						if (keyChar == KeyCodes.KEY_BACKSPACE || keyChar == KeyCodes.KEY_DELETE) {
							s = getValue().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						} else {
							StringBuilder stringBuilder = new StringBuilder(getValue());
							stringBuilder.insert(getCursorPos(), keyChar);
							s = stringBuilder.toString().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "");
						}

						// maxSize is 11 for CPF and 14 for CNPJ and CPF_CNPJ, so CPF stops at 11
						// digits.
						s = s.substring(0, s.length() < maxSize ? s.length() : maxSize);

						// CPF_CNPJ uses the 11-digit layout "123.456.789-01" or the 14-digit
						// layout "12.345.678/9012-34". Counts in between stay as bare digits and
						// mark the field invalid.
						valid = true;
						if (s.length() == 11 && (tipo == Tipos.CPF || tipo == Tipos.CPF_CNPJ))
							s = s.substring(0, 3) + "." + s.substring(3, 6) + "." + s.substring(6, 9) + "-" + s.substring(9, 11);
						else if (s.length() == 14 && (tipo == Tipos.CNPJ || tipo == Tipos.CPF_CNPJ))
							s = s.substring(0, 2) + "." + s.substring(2, 5) + "." + s.substring(5, 8) + "/" + s.substring(8, 12) + "-"
									+ s.substring(12, 14);
						else {
							valid = false;
						}
						event.preventDefault();
						setValue(s);
					}
				} else {
					// Types without a layout: with a cap, characters are accepted only while the
					// text is shorter than maxSize; upper- and lower-case types insert the
					// converted character at the caret themselves.
					if (maxSize != 0) {
						if (getValue().length() <= maxSize - 1) {
							if (tipo == Tipos.NUMÉRICO) {
								if (!Character.isDigit(keyChar))
									event.preventDefault();
							} else {
								if (tipo == Tipos.MAIÚSCULO) {
									StringBuilder stringBuilder = new StringBuilder(getValue());
									stringBuilder.insert(getCursorPos(), Character.toUpperCase(keyChar));
									setValue(stringBuilder.toString());
								} else if (tipo == Tipos.MINÚSCULO) {
									StringBuilder stringBuilder = new StringBuilder(getValue());
									stringBuilder.insert(getCursorPos(), Character.toLowerCase(keyChar));
									setValue(stringBuilder.toString());
								}
								// The caret goes just after the inserted character, counted from
								// its key-down position.
								setCursorPos(prevCursor + 1);
								event.preventDefault();
							}
						} else
							event.preventDefault();
					} else {
						// Without a cap, types other than upper and lower case fall through to the
						// browser's default insertion.
						if (tipo == Tipos.NUMÉRICO) {
							if (!Character.isDigit(keyChar))
								event.preventDefault();
						} else if (tipo == Tipos.MAIÚSCULO || tipo == Tipos.MINÚSCULO) {
							if (tipo == Tipos.MAIÚSCULO) {
								StringBuilder stringBuilder = new StringBuilder(getValue());
								stringBuilder.insert(getCursorPos(), Character.toUpperCase(keyChar));
								setValue(stringBuilder.toString());
							} else if (tipo == Tipos.MINÚSCULO) {
								StringBuilder stringBuilder = new StringBuilder(getValue());
								stringBuilder.insert(getCursorPos(), Character.toLowerCase(keyChar));
								setValue(stringBuilder.toString());
							}
							setCursorPos(prevCursor + 1);
							event.preventDefault();
						}
					}
				}
			} else {
				// Counts digits already held, not mask characters: PORCENTAGEM has maxSize 5, so
				// with valor "123" and decimal "45", 3 + 2 + 1 = 6 > 5 refuses the key. A full
				// number also refuses '-' and separators.
				if (maxSize != 0 && ((valor.length() + decimal.length()) + 1) > maxSize) {
					event.preventDefault();
					return;
				}
				// Only digits, both separators and minus are accepted; '.' and ',' both act as the
				// decimal separator whatever virgulacomodecimal says.
				String caracteres = "0987654321.,-";
				if (!caracteres.contains(keyChar + "")) {
					event.preventDefault();
					return;
				}
				
				// After the text was emptied, the stored digits no longer match the display, so
				// they are reset before this key counts.
				if (clear) {
					valor = "";
					decimal = "";
					comma = false;
					negativo = false;
					mascarar();
					clear = false;
				}
				
				// Minus may be pressed at any point and flips the sign of the whole number;
				// pressing it twice returns to positive.
				if (keyChar == '-') {
					negativo = !negativo;
					event.preventDefault();
					negativo();
					return;
				}

				if (keyChar == '.' || keyChar == ',') {
					// With no decimal places the separator is swallowed, and a second separator
					// has no further effect.
					if (casasDecimais != 0) {
						if (!comma)
							comma = true;
						setCursorPos(getValue().length());
					}
					event.preventDefault();
					return;
				}
				
				// A digit goes to the end of the part being typed, where Backspace takes digits from,
				// whatever the caret position.
				if (!comma) {
					StringBuilder stringBuilder = new StringBuilder(valor);
					stringBuilder.append(keyChar);
					valor = stringBuilder.toString();
				}
				else if (decimal.length() < casasDecimais) {
					StringBuilder stringBuilder = new StringBuilder(decimal);
					stringBuilder.append(keyChar);
					decimal = stringBuilder.toString();
				}
				event.preventDefault();
				mascarar();
				
				// Before a separator is typed, the caret is put just ahead of the decimal
				// separator, if the mask has one. For example, PORCENTAGEM showing "12,00 %" has
				// length 7, and 7 - 2 - 1 - 2 = 2 puts the caret after "12". After the separator,
				// the caret goes ahead of the suffix.
				if (!comma)
					setCursorPos(getValue().length() - (casasDecimais == 0 ? 0 : casasDecimais + 1) - simboloposterior.length());
				else
					setCursorPos(getValue().length() - simboloposterior.length());
			}
		}
	};
	
	/**
	 * After each keystroke, hands the field's text back to setValue when it was emptied, when a
	 * non-special key changed it, or after any Backspace.
	 */
	private final KeyUpHandler keyUpHandler = new KeyUpHandler() {
		public void onKeyUp(KeyUpEvent event) {

			String value = ZennoVoWidget.super.getValue();

			int keyCode = event.getNativeKeyCode();

			if (value.isEmpty()) {
				setValue(value);
			} else if ((!specialKeyDown && !oldValue.equals(value)) || ((keyCode == KeyCodes.KEY_BACKSPACE))) {
				setValue(value);
			}
			// Reset here; key-down sets it again before the next comparison.
			oldValue = "";
		}

		// Moves the caret by the change in length since key-down: prevCursor 5, old length 7 and
		// new length 9 give 7; results are held between 0 and the new length.
		private void resetCursorPosition(String oldv, String newv) {
		
			int olen = oldv.length();
			int nlen = newv.length();
			
			int curPos = prevCursor;
			
			int diff = nlen - olen;
			curPos = curPos + diff;
				
			if (curPos > nlen) {
				curPos = nlen;
			}
			if (curPos < 0){
				curPos = 0;
			}
			setCursorPos(curPos);
		}
	};

	@Override
	public void setValue(String value) {
		super.setValue(value);
	}

	/**
	 * An emptied text, from the server or from key-up, makes the next number start anew.
	 */
	@Override
	public void setText(String text) {
		if ("".equals(text))
			clear = true;
		super.setText(text);
	}

	@Override
	public String getValue() {
		return super.getValue();
	}

	/**
	 * Renders valor, decimal, negativo and the symbols into the field through super.setValue,
	 * changing the digit fields only when valor is all zeros.
	 */
	private void mascarar() {
		// A value of zero, such as "000", is emptied so leading zeros never build up and the
		// display shows a single 0.
		if (!"".equals(valor) && valor.matches("0+"))
			valor = "";
			
		// The grouping and decimal characters follow virgulacomodecimal, and
		// Util.makeZeros(casasDecimais) follows the decimal character.
		String mask = (virgulacomodecimal ? "#.###.###.###.##0," : "#,###,###,###,##0.") + Util.makeZeros(casasDecimais);
		String maskint = (virgulacomodecimal ? "#.###.###.###.##0" : "#,###,###,###,##0");
		// Integer digits, or "0" when there are none, are followed by the fraction digits passed
		// through Util.zerocomplete with casasDecimais; valor "12" and decimal "5" give "12"
		// followed by zerocomplete("5", 2).
		String s = (valor.equals("") ? "0" : valor) + Util.zerocomplete(decimal, casasDecimais);
		// The minus goes after the prefix, so a negative MOEDA value begins "R$ -".
		super.setValue(simboloanterior + (negativo ? "-" : "") +
				Util.mask(s, casasDecimais == 0 ? maskint : mask).trim() + simboloposterior);
	}
	
	/**
	 * A sign change needs nothing beyond re-rendering, as mascarar already reads negativo.
	 */
	private void negativo() {
		mascarar();
	}
	
	public int getCasasDecimais() {
		return casasDecimais;
	}

	/**
	 * Takes effect at the next rendering; setTipo with DECIMAL, MOEDA, PORCENTAGEM or METRO sets
	 * it back to 2.
	 */
	public void setCasasDecimais(int casasDecimais) {
		this.casasDecimais = casasDecimais;
	}

	public String getSimboloanterior() {
		return simboloanterior;
	}

	public void setSimboloanterior(String simboloanterior) {
		this.simboloanterior = simboloanterior;
	}

	public String getSimboloposterior() {
		return simboloposterior;
	}

	public void setSimboloposterior(String simboloposterior) {
		this.simboloposterior = simboloposterior;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Util.Tipos getTipo() {
		return tipo;
	}

	/**
	 * Sets the type and its digit cap. For DECIMAL, MOEDA, PORCENTAGEM and METRO it also
	 * overwrites casasDecimais and both symbols, so setCasasDecimais and the symbol setters must
	 * be called after it. NUMÉRICO clears the symbols but keeps casasDecimais, and types not
	 * listed get maxSize 0.
	 */
	public void setTipo(Util.Tipos tipo) {
		this.tipo = tipo;
		if (this.tipo == Tipos.TÍTULO_ELEITORAL)
			maxSize = 12;
		else if (this.tipo == Tipos.HORA)
			maxSize = 4;
		else if (this.tipo == Tipos.CFOP)
			maxSize = 4;
		else if (this.tipo == Tipos.NCM)
			maxSize = 8;
		else if (this.tipo == Tipos.CNAE)
			maxSize = 7;
		else if (this.tipo == Tipos.CPF_CNPJ || this.tipo == Tipos.CNPJ)
			maxSize = 14;
		else if (this.tipo == Tipos.CPF)
			maxSize = 11;
		else if (this.tipo == Tipos.CEP)
			maxSize = 8;
		else if (this.tipo == Tipos.TELEFONE)
			maxSize = 13;
		else if (this.tipo == Tipos.PLACA)
			maxSize = 7;
		else if (this.tipo == Tipos.COD_IBGE)
			maxSize = 7;
		else if (this.tipo == Tipos.DECIMAL) {
			maxSize = 0;
			casasDecimais = 2;
			simboloanterior = "";
			simboloposterior = "";
		}
		else if (this.tipo == Tipos.MOEDA) {
			maxSize = 0;
			casasDecimais = 2;
			simboloanterior = "R$ ";
			simboloposterior = "";
		}
		else if (this.tipo == Tipos.PORCENTAGEM) {
			// The cap counts integer and fraction digits together, so 5 allows "100,00".
			casasDecimais = 2;
			maxSize = 5;
			simboloanterior = "";
			simboloposterior = " %";
		}
		else if (this.tipo == Tipos.METRO) {
			maxSize = 0;
			casasDecimais = 2;
			simboloanterior = "";
			simboloposterior = " m²";
		}
		else if (this.tipo == Tipos.NUMÉRICO) {
			maxSize = 0;
			simboloanterior = "";
			simboloposterior = "";
		}
		else maxSize = 0;
	}

	public void valida() {
		setValid(valid);
	}

	public boolean validahora() {
		return true;
	}

	public boolean isVirgulacomodecimal() {
		return virgulacomodecimal;
	}

	/**
	 * Takes effect the next time mascarar runs; the text already shown is not rebuilt.
	 */
	public void setVirgulacomodecimal(boolean virgulacomodecimal) {
		this.virgulacomodecimal = virgulacomodecimal;
	}

}
