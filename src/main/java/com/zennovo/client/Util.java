package com.zennovo.client;

/**
 * Types and number masks shared by the server component and the widget. Plain Java, so GWT
 * translates it for the browser.
 */
public class Util {

	public enum Tipos {
		NORMAL, NUMÉRICO, CPF, CNPJ, CPF_CNPJ, TELEFONE, CEP, PLACA, CNAE, NCM, CFOP, HORA, MOEDA, DECIMAL, PORCENTAGEM, METRO,
		MAIÚSCULO, MINÚSCULO, TÍTULO_ELEITORAL, COD_IBGE
	}

	public static String makeZeros(int quantidade) {
		StringBuilder zeros = new StringBuilder();
		for (int i = 0; i < quantidade; i++)
			zeros.append('0');
		return zeros.toString();
	}

	/**
	 * The decimal digits typed so far, padded with zeros on the right to casas places: "5" with 2
	 * places gives "50".
	 */
	public static String zerocomplete(String decimal, int casas) {
		return decimal + makeZeros(casas - decimal.length());
	}

	/**
	 * Lays the digits into the mask from the right. '#' and '0' are digit slots; a '0' slot with
	 * no digit left shows 0, while '#' slots and separators left of the first digit come out
	 * blank, so "123450" in "#.###.##0,00" gives "   1.234,50" and "000" gives "      0,00".
	 */
	public static String mask(String digits, String mask) {
		StringBuilder s = new StringBuilder();
		int d = digits.length() - 1;
		for (int m = mask.length() - 1; m >= 0; m--) {
			char c = mask.charAt(m);
			if (c == '#' || c == '0')
				s.insert(0, d >= 0 ? digits.charAt(d--) : (c == '0' ? '0' : ' '));
			else
				s.insert(0, d >= 0 || mask.lastIndexOf('0', m) >= 0 ? c : ' ');
		}
		return s.toString();
	}
}
