package com.evvenix.ct.modle;

/**
 * One picture question: the picture in assets pc/, the hero's name and the characters to pick from.
 */
public class Question {
	/**
	 * The first column of the data file.
	 */
	private int id;
	private String pic;
	private String answer;
	/**
	 * The pickable characters, concatenated; the game grid shows them in this order, one per cell.
	 */
	private String options;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
}
