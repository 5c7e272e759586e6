/*
 * Returns source text with line numbers prefixed, built once on first request and then cached.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Interpreter.EvaluationSource;

class InstrumentedEvaluationSource extends EvaluationSource {
	private static final long serialVersionUID = 3903783340856232220L;

	private String rawSource;
	private String formattedSource;

	public InstrumentedEvaluationSource(String sourceText) {
		super(null);
		rawSource = sourceText;
	}

	@Override
	public String getEvaluationSourceText() {
		if (null == formattedSource) {
			String[] lines = rawSource.split("\n");
			int i = 1;

			StringBuilder sb = new StringBuilder(rawSource.length()
					+ ("000" + "\t" + "    ").length() * lines.length + 1);

			// The first line gets only a tab; middle lines get their index, a tab and four spaces
			// (the index alone if empty); the last gets its index and a tab, so "a\nb\nc" yields
			// "\ta", "1\t    b", "2\tc".
			sb.append("\t").append(lines[0]).append(eol);
			for (; i < lines.length - 1; i++) {
				if (lines[i].length() == 0) {
					sb.append(i).append(eol);
				} else {
					sb.append(i).append("\t").append("    ").append(lines[i])
							.append(eol);
				}
			}
			if (i < lines.length) {
				sb.append(i).append("\t").append(lines[i]).append(eol);
			}
			formattedSource = sb.toString();
			
			// The raw text is dropped once cached, since the non-null formattedSource skips this
			// block afterwards.
			rawSource = null;
		}

		return formattedSource;
	}
}
