package com.obdefen.data;

public class SearchData {
	public String speak;// 会话
	public String learn;// 想学
	public String teach;// 负责教
	public String cost;// 费用
	public String sex;// 性别

	public String getSpeak() {
		return speak;
	}

	public void setSpeak(String speak) {
		this.speak = speak;
	}

	public String getLearn() {
		return learn;
	}

	public void setLearn(String learn) {
		this.learn = learn;
	}

	public String getTeach() {
		return teach;
	}

	public void setTeach(String teach) {
		this.teach = teach;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public SearchData(String speak, String learn, String teach, String cost,
			String sex) {
		super();
		this.speak = speak;
		this.learn = learn;
		this.teach = teach;
		this.cost = cost;
		this.sex = sex;
	}

	public SearchData() {
		super();
	}

	@Override
	public String toString() {
		// Prints every field by name, for example SearchData [speak=a, learn=b, teach=c, cost=d,
		// sex=e].
		return "SearchData [speak=" + speak + ", learn=" + learn + ", teach="
				+ teach + ", cost=" + cost + ", sex=" + sex + "]";
	}

}
