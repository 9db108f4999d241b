/*
 * Modal dialog that edits the game options held in static fields of aldlngsy: how many cards a
 * talon click deals, whether the blocked message shows, and which card back is used. The
 * constructor copies those statics into the radio buttons and a local back index. Next and Prev
 * change only that index and repaint the preview. OK writes everything back and Default writes
 * fixed values; both set settingsChanged so the applet redeals after the modal show returns, while
 * Cancel and closing the window discard the choices.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 設定ダイアログ
 */
@SuppressWarnings("deprecation")
class SetAls extends Dialog implements ActionListener, ItemListener {
	private static final long serialVersionUID = 1L;

	aldlngsy parent;
	
	private Button btOk, btCancel, btDefault, btNext, btPrev;
	private CheckboxGroup dealGroup;
	private Checkbox cbDealOne, cbDealAll;
	private CheckboxGroup msgGroup;
	private Checkbox msgHide, msgShow;
	private Dimension size;
	private	Graphics offGraphics;
	private Image offImage;

	/**
	 * backIndex is the previewed back, kept in 0..backmax-1 by the wraparound in actionPerformed;
	 * cardW and cardH are copied from the applet, so the dialog must be built after the card sheet
	 * has been measured.
	 */
	private int backIndex, cardW, cardH;

	public SetAls(Frame parent, String title, boolean modal){
		/**
		 * 設定ダイアログ初期化
		 */
		super( parent, title, modal );
		setSize(440, 280);
		setResizable(false);

		cardW = aldlngsy.cardW;
		cardH = aldlngsy.cardH;

		backIndex = aldlngsy.backnum;
		
		setBackground(Color.lightGray);
		setForeground(Color.black);
		setLayout(null);

		dealGroup = new CheckboxGroup();
		cbDealOne = new Checkbox("１　枚", dealGroup, true);
		add(cbDealOne);
		cbDealOne.setBounds( 170, 190, 100, 20 );
		cbDealAll = new Checkbox("４　枚", dealGroup, false);
		add(cbDealAll);
		cbDealAll.setBounds( 300, 190, 100, 20 );
		cbDealOne.addItemListener(this);
		cbDealAll.addItemListener(this);

		msgGroup = new CheckboxGroup();
		msgHide = new Checkbox("表示しない", msgGroup, true);
		add(msgHide);
		msgHide.setBounds( 170, 220, 100, 20 );
		msgShow = new Checkbox("表示する", msgGroup, false);
		add(msgShow);
		msgShow.setBounds( 300, 220, 100, 20 );
		msgHide.addItemListener(this);
		msgShow.addItemListener(this);

		add(btOk = new Button("実　　　行" ));
		btOk.setBounds( 300, 60, 80, 20 );
		add(btDefault = new Button("既定値" ));
		btDefault.setBounds( 300, 95, 80, 20 );
		add(btCancel = new Button("キャンセル" ));
		btCancel.setBounds( 300, 130, 80, 20 );
		btOk.addActionListener(this);
		btDefault.addActionListener(this);
		btCancel.addActionListener(this);

		add(btNext = new Button("進　む" ));
		// Next and Prev sit on either side of the preview card, which paint draws at x 150-cardW/2
		// and y 60; with cardW 72, Prev starts at 34 and Next at 206.
		btNext.setBounds( 170+cardW/2, cardH/2+60, 60, 20 );
		add(btPrev = new Button("戻　る" ));
		btPrev.setBounds( 70-cardW/2, cardH/2+60, 60, 20 );
		btNext.addActionListener(this);
		btPrev.addActionListener(this);

		// Setting one box of a CheckboxGroup clears the other, so this makes the radio buttons
		// match the current statics rather than the states given at creation.
		if (!aldlngsy.dealAll) {
			cbDealOne.setState(true);
		} else if (aldlngsy.dealAll) {
			cbDealAll.setState(true);
		}

		if (!aldlngsy.showMessage) {
			msgHide.setState(true);
		} else if (aldlngsy.showMessage) {
			msgShow.setState(true);
		}

		addWindowListener(new DlDispose());

		 size = Toolkit.getDefaultToolkit().getScreenSize();
		 setLocation((size.width - getSize().width)/2, (size.height - getSize().height)/2);

	}

	/**
	 * Draws the whole dialog into a new offscreen image on each call and copies it to the screen
	 * in one step; the preview reads aldlngsy.backimg, which the applet fills during card setup.
	 */
	public void paint(Graphics g){
		size = getSize();
		offImage = createImage(size.width,size.height);
		offGraphics = offImage.getGraphics();

		offGraphics.setColor(Color.lightGray);
		offGraphics.fillRect( 0, 0, size.width, size.height);
		offGraphics.setColor(Color.white);
		offGraphics.drawRect( 6, 30, size.width-13, size.height-60);
		offGraphics.drawRect( 25, 212, 396, 1);
		offGraphics.drawRect( 25, 242, 396, 1);
		offGraphics.setColor(Color.black);
		offGraphics.setFont(new Font("TimesRoman",Font.BOLD,14));
		offGraphics.drawString("裏 面 選 択", 150-cardW/2, 50);
		offGraphics.setFont(new Font("TimesRoman",Font.PLAIN,13));
		offGraphics.drawString("場札への移動枚数", 35, 205);
		offGraphics.drawString("終 了 判 定 表 示", 35, 235);
		offGraphics.drawImage(aldlngsy.backimg[backIndex], 150-cardW/2, 60, this);
		g.drawImage(offImage,0,0,this);
		offGraphics.dispose();

	 }

	 /**
	  * Skips the background clear that the default update performs, so the buffered paint is not
	  * preceded by a blank frame.
	  */
	 public void update(Graphics g) {
		paint(g);
	 }

	 public void destroy(){
		offGraphics.dispose();
	 }

	public void actionPerformed(ActionEvent e){
		boolean endFlag = false;

		// The radio groups are read only here, so choices made before Cancel or close never reach
		// the statics.
		if (e.getSource()==btOk){
			if (cbDealOne.getState()){
				aldlngsy.dealAll = false;
			} else if (cbDealAll.getState()){
				aldlngsy.dealAll = true;
			}

			if (msgHide.getState()){
				aldlngsy.showMessage = false;
			} else if (msgShow.getState()){
				aldlngsy.showMessage = true;
			}

			aldlngsy.backnum = backIndex;
			endFlag = true;
			aldlngsy.settingsChanged = true;
		} else if (e.getSource()==btDefault){
			// These are the same values aldlngsy.init starts with.
			aldlngsy.backnum = 1;
			endFlag = true;
			aldlngsy.settingsChanged = true;
			aldlngsy.dealAll = true;
			aldlngsy.showMessage = true;
		} else if (e.getSource()==btCancel){
			endFlag = true;
		} else if (e.getSource()==btNext){
			// Wraps around: with backmax 4, Next from 3 gives 0 and Prev from 0 gives 3.
			backIndex++;
			if (backIndex==aldlngsy.backmax){
				backIndex = 0;
			}
		} else if (e.getSource()==btPrev){
			backIndex--;
			if (backIndex<0){
				backIndex = aldlngsy.backmax-1;
			}
		}
		// Hiding the dialog lets the applet's modal setVisible call return; the other buttons only
		// repaint the preview.
		if (endFlag) {
			setVisible(false);
			dispose();
		} else {
			repaint();
		}
	}

	public void itemStateChanged(ItemEvent e){

	}

	/**
	 * Disposes without setting settingsChanged, so closing the window acts like Cancel.
	 */
	class DlDispose extends WindowAdapter{
		public void windowClosing(WindowEvent e){
			dispose();
		}
	 }

 }
