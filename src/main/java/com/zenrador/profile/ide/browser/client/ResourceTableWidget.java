/*
 * Builds a side panel that pages through procedure, trigger and batch resources in a grid, loads a
 * clicked resource's source and properties into a shared tab view, and saves or deletes the
 * resource shown there. Every host call is asynchronous. refresh asks the provider for one page,
 * and the row acceptor later fills the grid and re-enables the paging buttons; row clicks and
 * recent-menu commands request source and properties through their own acceptors. Saving takes two
 * round trips: a save request whose reply the user confirms, then a send-to-host call whose reply
 * reloads the list. The callbacks share startRow, the grid, the selected list index and the
 * read-only flag. Paging, type changes, row clicks and recent-menu commands first ask
 * confirmResourceModified before they clear the editor.
 */
package com.zenrador.profile.ide.browser.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ImageBundle;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.StackPanel;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class ResourceTableWidget extends Composite {

	/**
	 * Image bundle created through GWT deferred binding; it supplies the icons for the two stack
	 * headers.
	 */
	private static final Images images = (Images) GWT.create(Images.class);

	private static final String NO_CONNECTION_MESSAGE = "Failed at connecting to host. Please try again.";

	/**
	 * Paging bar with a status label and First, Prev and Next buttons. The buttons start disabled
	 * except Next, and only the row acceptor enables them again after each page arrives.
	 */
	private class NavBar extends Composite implements ClickListener {
		public final HorizontalPanel bar;
		public final Button gotoFirst;
		public final Button gotoNext;
		public final Button gotoPrev;
		public final HTML status;

		public NavBar() {
			bar = new HorizontalPanel();
			gotoFirst = new Button("", this);
			gotoNext = new Button("", this);
			gotoPrev = new Button("", this);
			status = new HTML();
			initWidget(bar);
			bar.setStyleName("nav");
			status.setStyleName("status");
			HorizontalPanel buttons = new HorizontalPanel();
			buttons.add(gotoFirst);
			buttons.add(gotoPrev);
			buttons.add(gotoNext);
			gotoFirst.setStyleName("buttonGo1");
			gotoPrev.setStyleName("buttonGoPrev");
			gotoNext.setStyleName("buttonGo2");
			bar.add(status);
			bar.add(buttons);
			bar.setCellHorizontalAlignment(status, HasAlignment.ALIGN_LEFT);
			bar.setCellVerticalAlignment(status, HasAlignment.ALIGN_MIDDLE);
			gotoPrev.setEnabled(false);
			gotoFirst.setEnabled(false);
		}

		/**
		 * Moves startRow by one page, where a page is the grid's data rows. Example with 10 data
		 * rows: Next from 20 goes to 30, and Prev from 5 gives -5, which is clamped to 0. Each
		 * branch then refreshes without a host reload and asks for a page-sized number of rows.
		 */
		public void onClick(Widget sender) {
			// Paging clears the editor, so unsaved edits are confirmed first.
			if (confirmResourceModified()) {
				return;
			}
			if (sender == gotoNext) {
				startRow += getDataRowCount();
				refresh(false, grid.getRowCount() - 1, false);
			} else if (sender == gotoPrev) {
				startRow -= getDataRowCount();
				if (startRow < 0) {
					startRow = 0;
				}
				refresh(false, grid.getRowCount() - 1, false);
			} else if (sender == gotoFirst) {
				startRow = 0;
				refresh(false, grid.getRowCount() - 1, false);
			}
		}
	}

	public interface Images extends ImageBundle {
		AbstractImagePrototype psl_resources();

		AbstractImagePrototype psl_reference();
	}

	/**
	 * Shared callbacks for the provider's replies. Each one is created once and reused for every
	 * request of its kind.
	 */
	private final IResourceDataProvider.RowDataAcceptor acceptor = new RowDataAcceptorImpl();

	private class RowDataAcceptorImpl implements
			IResourceDataProvider.RowDataAcceptor {

		/**
		 * Copies the returned rows into grid rows 1 and up, because row 0 is the header, and
		 * blanks every data row left over. Example: with 10 data rows, startRow 20 and 4 rows
		 * returned, rows 5 to 10 are cleared, Next is disabled, First and Prev are enabled, and
		 * the status reads "21-24". A full page of 10 rows clears nothing, so Next stays enabled.
		 */
		public void accept(int startRow, String[][] data) {
			int destRowCount = getDataRowCount();
			int destColCount = grid.getCellCount(0);
			// The asserts need each reply to fit the current page and match the header's column
			// count; refresh resizes the columns before it sends the request.
			assert data.length <= destRowCount : "Too many rows";
			int destRowIndex = 1;
			int srcRowIndex = 0, srcRowCount = data.length;
			while (srcRowIndex < srcRowCount) {
				String[] srcRowData = data[srcRowIndex];
				assert srcRowData.length == destColCount : " Column count mismatch";
				for (int srcColIndex = 0; srcColIndex < destColCount; srcColIndex++) {
					String cellHTML = srcRowData[srcColIndex];
					grid.setText(destRowIndex, srcColIndex, cellHTML);
				}
				++srcRowIndex;
				++destRowIndex;
			}
			boolean isLastPage = false;
			// Any row left to clear means the host sent less than a page, and that is taken as the
			// last page.
			for (; destRowIndex < destRowCount + 1; ++destRowIndex) {
				isLastPage = true;
				for (int destColIndex = 0; destColIndex < destColCount; ++destColIndex) {
					grid.clearCell(destRowIndex, destColIndex);
				}
			}
			navbar.gotoNext.setEnabled(!isLastPage);
			navbar.gotoFirst.setEnabled(startRow > 0);
			navbar.gotoPrev.setEnabled(startRow > 0);
			setStatusText((startRow + 1) + "-" + (startRow + srcRowCount));
		}

		/**
		 * Any failure shows the same connection alert and puts "Error" in the paging status.
		 */
		public void failed(Throwable caught) {
			setStatusText("Error");
			Window.alert(NO_CONNECTION_MESSAGE);
		}
	}

	private final IResourceDataProvider.SourceDataAcceptor sourceAcceptor = new SourceDataAcceptorImpl();

	private class SourceDataAcceptorImpl implements
			IResourceDataProvider.SourceDataAcceptor {

		/**
		 * Splits the reply at the first line break. The first line, from the "//DO NOT MODIFY"
		 * marker on, is kept as the tab view's source header, and the rest goes into the editor. A
		 * reply with no line break is stored whole as the header, and the editor is emptied.
		 */
		public void accept(String fileName, String sourceCode) {
			if (sourceCode.indexOf("\n") != -1) {
				tabView.sourceHeader = sourceCode.substring(sourceCode
						.indexOf("//DO NOT MODIFY"), sourceCode
						.indexOf("\n"));
				sourceCode = sourceCode.substring(
						sourceCode.indexOf("\n") + 1, sourceCode.length());
			} else {
				tabView.sourceHeader = sourceCode;
				sourceCode = "";
			}
			tabView.pslSourceArea.setText(sourceCode);
			tabView.pslSourceArea.setResourceName(fileName);
		}

		public void failed(Throwable caught) {
			setStatusText("Error");
			Window.alert(NO_CONNECTION_MESSAGE);
		}
	}

	private final IResourceDataProvider.PropertyDataAcceptor propAcceptor = new PropertyDataAcceptorImpl();

	private class PropertyDataAcceptorImpl implements
			IResourceDataProvider.PropertyDataAcceptor {

		/**
		 * Sends the property string to the setter for the type now selected in the list. A type
		 * other than the three known ones is ignored.
		 */
		public void accept(String properties) {
			String resourceType = resourceList.getItemText(resourceList
					.getSelectedIndex());
			if (resourceType.equals("Procedure")) {
				tabView.setProcedureProp(properties);
			} else if (resourceType.equals("Trigger")) {
				tabView.setTriggerProp(properties);
			} else if (resourceType.equals("Batch")) {
				tabView.setBatchProp(properties);
			}
		}

		public void failed(Throwable caught) {
			setStatusText("Error");
			Window.alert(NO_CONNECTION_MESSAGE);
		}
	}

	public ExtendedMenuBar recentDocuments;

	/**
	 * The navbar is created in a field initializer, so it already exists when initMidPanel places
	 * it in the filter row.
	 */
	private final NavBar navbar = new NavBar();
	private final VerticalPanel midPanel = new VerticalPanel();
	private final VerticalPanel outer = new VerticalPanel();
	private final StackPanel stack = new StackPanel();

	private final IResourceDataProvider provider;
	private final TabViewWidget tabView;
	private final ExploreViewHeaderWidget exploreHeader;
	private TextBox filterBox;
	private ListBox resourceList;

	/**
	 * Header captions for each resource type. Their lengths set the grid's column count in
	 * refresh: 2 for procedures and batches, 3 for triggers.
	 */
	private String[] procColumns = { "Procedure", "Description" };
	private String[] trigColumns = { "Table", "Trigger", "Description" };
	private String[] batColumns = { "Batch", "Description" };

	private SourceCodeAcceptorImpl sourceCodeAcceptor = new SourceCodeAcceptorImpl();
	private SendToHostConfirmedAcceptorImpl saveConfirmedAcceptor = new SendToHostConfirmedAcceptorImpl();
	private UserAccessRightAcceptorImpl userAccessRightAcceptor = new UserAccessRightAcceptorImpl();
	/**
	 * Used only for the save path. Listing, source, property and access-right requests go through
	 * the provider passed to the constructor.
	 */
	private WorkResourceProvider resourceProvider = new WorkResourceProvider();
	
	/**
	 * Grid row of the last click, including the header row 0. After a confirmed save the click is
	 * replayed on this row.
	 */
	private int selectedRow = -1;

	/**
	 * List index of the resource type the grid shows; the list goes back to it when the user
	 * keeps unsaved edits instead of changing the type.
	 */
	private int shownType = 0;

	/**
	 * Offset of the first grid data row within the host's full list. Paging, reload, filter and
	 * type changes set it, and refresh sends it.
	 */
	public int startRow = 0;
	public final Grid grid = new Grid();

	public String connString;

	/**
	 * Set only by the access-right reply. Until that reply arrives, or if it fails, editing
	 * buttons can be enabled.
	 */
	private boolean isReadonly = false;

	/**
	 * rowCount is the page size. The grid gets rowCount + 1 rows so that row 0 can hold the column
	 * headers. The first stack panel holds the type selector, filter and grid, the second holds
	 * the reference frames, and the access-right request is sent last.
	 */
	public ResourceTableWidget(final IResourceDataProvider provider,
			final int rowCount, final TabViewWidget tabView,
			final ExploreViewHeaderWidget exploreHeader, String connString) {
		this.connString = connString;
		this.provider = provider;
		this.tabView = tabView;
		this.exploreHeader = exploreHeader;

		initWidget(stack);
		stack.setSize("290px", "500px");

		grid.setBorderWidth(1);
		outer.add(midPanel);
		midPanel.setStyleName("resource-inner");
		outer.add(grid);
		grid.setWidth("100%");
		grid.setStyleName("tablesection");
		initTable(procColumns, rowCount);
		initMidPanel();

		stack.add(outer, createHeaderHTML(images.psl_resources(), "PSL Resources"), true);
		outer.setWidth("290px");

		exploreHeader.btnSave.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				saveResource();
			}
		});

		exploreHeader.btnDelete.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// Delete is disabled during the prompt. If the user cancels, it is enabled again;
				// if the user confirms, it stays disabled until a later button update.
				exploreHeader.btnDelete.setEnabled(false);
				boolean deleConf = Window.confirm("Are you sure to delete this resource?");
				if (deleConf) {
					// Deleting shifts later entries, so once the host has answered the deletes the
					// list restarts at the first page and reloads from the host.
					Command reload = new Command() {
						public void execute() {
							startRow = 0;
							refresh(true, grid.getRowCount() - 1, false);
						}
					};
					// The visible panel in the tab view decides which kind of resource is deleted,
					// matching the branches refresh uses to show one panel per type.
					if (tabView.procedurePanel.isVisible()) {
						tabView.deleteProcedure(reload);
					} else if (tabView.triggerPanel.isVisible()) {
						tabView.deleteTrigger(reload);
					} else if (tabView.batchPanel.isVisible()) {
						tabView.deleteBatch(reload);
					}
				} else {
					exploreHeader.btnDelete.setEnabled(true);
				}
			}
		});

		FlowPanel helpPanel = new FlowPanel();
		stack.add(helpPanel, createHeaderHTML(images.psl_reference(), "PSL Reference"), true);
		helpPanel.setWidth("290px");

		DisclosurePanel dPMethods = new DisclosurePanel("Methods");
		helpPanel.add(dPMethods);
		dPMethods.setStyleName("gwt-DisclosurePanel a");
		dPMethods.setOpen(false);
		dPMethods.setWidth("100%");

		Frame frame_Methods = new Frame(
				"pages/pslResource/objectmet.html");
		dPMethods.setContent(frame_Methods);
		frame_Methods.setStyleName("psl_ref");

		DisclosurePanel dPProperties = new DisclosurePanel("Properties");
		helpPanel.add(dPProperties);
		dPProperties.setOpen(false);
		dPProperties.setWidth("100%");

		Frame frame_Prop = new Frame(
				"pages/pslResource/objectprop.html");
		dPProperties.setContent(frame_Prop);
		frame_Prop.setStyleName("psl_ref");

		provider.getUserAccessRightData(userAccessRightAcceptor);
	}
	
	/**
	 * Save stays disabled until the save reply or failure callback updates the buttons. The file
	 * name comes from the visible panel's fields. Example: trigger table "T1" and trigger name "X"
	 * give "T1-X.TRIG". The tab view's save method for that panel runs before the source is read
	 * for sending.
	 */
	private void saveResource() {
		exploreHeader.btnSave.setEnabled(false);
		String fileName = "";
		if (tabView.procedurePanel.isVisible()) {
			fileName = tabView.proc_name.getText() + ".PROC";
			tabView.saveProcedure();
		} else if (tabView.triggerPanel.isVisible()) {
			fileName = tabView.trigger_table.getText() + "-" + tabView.trigger_name.getText() + ".TRIG";
			tabView.saveTrigger();
		} else if (tabView.batchPanel.isVisible()) {
			fileName = tabView.batch_name.getText() + ".BATCH";
			tabView.saveBatch();
		}
		String sourceCode = tabView.getSourceCode(fileName);
		resourceProvider.saveSourceCode(sourceCode, fileName, sourceCodeAcceptor, connString);
	}

	public void clearStatusText() {
		navbar.status.setHTML("");
	}

	/**
	 * Resets every grid row, header included, to the plain style, which removes the highlight of a
	 * clicked row.
	 */
	public void resetRowHighlight() {
		for (int i=0; i<grid.getRowCount(); i++) {
			grid.getRowFormatter().setStyleName(i, "rowbg");
		}
	}
	
	/**
	 * Disables paging until the row acceptor replies, and with createNew false it also empties the
	 * editor and properties and disables the edit buttons. It then records the selected list index
	 * as shownType, shows the panel and headers for that type, and requests maxRow rows from
	 * startRow with the filter text. Callers pass the grid's data-row count as maxRow. The list
	 * only ever holds the three known types, so a column set is always chosen.
	 */
	public void refresh(boolean reload, int maxRow, boolean createNew) {
		navbar.gotoFirst.setEnabled(false);
		navbar.gotoPrev.setEnabled(false);
		navbar.gotoNext.setEnabled(false);
		tabView.errorMsg.setVisible(false);
		if (!createNew) {
			tabView.setProcedureProp("");
			tabView.setTriggerProp("");
			tabView.setBatchProp("");
			tabView.pslSourceArea.setText("");
			tabView.pslSourceArea.setResourceName("");
			resetRowHighlight();
			setTabViewButton(false);
		}
				
		shownType = resourceList.getSelectedIndex();
		String resourceType = resourceList.getItemText(shownType);
		String[] columns = null;
		if (resourceType.equals("Procedure")) {
			columns = procColumns;
			tabView.procedurePanel.setVisible(true);
			tabView.triggerPanel.setVisible(false);
			tabView.batchPanel.setVisible(false);
		} else if (resourceType.equals("Trigger")) {
			columns = trigColumns;
			tabView.procedurePanel.setVisible(false);
			tabView.triggerPanel.setVisible(true);
			tabView.batchPanel.setVisible(false);
		} else if (resourceType.equals("Batch")) {
			columns = batColumns;
			tabView.procedurePanel.setVisible(false);
			tabView.triggerPanel.setVisible(false);
			tabView.batchPanel.setVisible(true);
		}
		final int colNumber = columns.length;
		grid.resizeColumns(colNumber);
		// All header cells are restyled as headerbg here, and the column count can change with the
		// type.
		for (int i=0, n=colNumber; i<n; i++) {
			grid.setText(0, i, columns[i]);
			grid.getCellFormatter().setStyleName(0, i, "headerbg");
		}
		setStatusText("Processing...");
		// reload is passed to the provider along with the paging values; the Refresh button,
		// delete and save replies pass true, while paging, type and filter changes pass false.
		provider.updateRowData(startRow, maxRow, filterBox.getText(), acceptor, resourceType, reload, connString);
	}

	/**
	 * Clears the console before the source request, so output from an earlier resource does not
	 * stay next to the new source.
	 */
	public void refreshSource(String fileName, String fileType) {
		tabView.consoleResult.setText("");
		provider.getSourceCodeData(fileName, fileType, sourceAcceptor, connString);
	}
	
	private void refreshProperty(String fileName, String fileType) {
		provider.getResourcePropertyData(fileName, fileType, propAcceptor, connString);
	}

	public void setRowCount(int rows) {
		grid.resizeRows(rows);
	}

	public void setStatusText(String text) {
		navbar.status.setText(text);
	}

	/**
	 * Grid rows minus the header row; this is the page size used for paging and for the row
	 * acceptor's limits.
	 */
	private int getDataRowCount() {
		return grid.getRowCount() - 1;
	}
	
	/**
	 * Menu command for one recent document. It remembers the type and name given when the row was
	 * clicked.
	 */
	private class GetRecentFileCommand implements Command {
		private String resourceType;
		private String resourceName;
		public GetRecentFileCommand(String resourceType, String resourceName) {
			this.resourceType = resourceType;
			this.resourceName = resourceName;
		}
		/**
		 * If the stored type differs from the list, it selects that type and runs the full
		 * type-change refresh before loading. The loop stops at the first list entry whose text
		 * matches. Unsaved edits cancel the whole command.
		 */
		public void execute() {
			if (confirmResourceModified()) {
				return;
			}
			String currentResourceType = resourceList.getItemText(resourceList.getSelectedIndex());
			if (!currentResourceType.equals(resourceType)) {
				for (int i=0; i<resourceList.getItemCount(); i++) {
					if (resourceList.getItemText(i).equals(resourceType)) {
						resourceList.setSelectedIndex(i);
						resourceListChangeListener();
						break;
					}
				}
			}
			refreshSource(resourceName, resourceType);
			refreshProperty(resourceName, resourceType);
		}
	}
	
	/**
	 * Returns false when the user keeps unsaved edits, and then changes nothing.
	 */
	public boolean resourceListChangeListener() {
		// On success the list restarts at the first page and the console is cleared.
		if (confirmResourceModified()) {
			return false;
		}
		startRow = 0;
	    refresh(false, grid.getRowCount() - 1, false);
	    tabView.consoleResult.setText("");
	    return true;
	}
	
	/**
	 * Returns true only when the editor is modified and the user picks Cancel to keep the edits.
	 * Every caller treats true as "abort the action". An unmodified editor returns false without a
	 * prompt.
	 */
	public boolean confirmResourceModified() {
		if(tabView.pslSourceArea.isModified()) {
			boolean discardConfirmation = Window.confirm(
					"Source content was modified. "
					+ "Click 'Ok' to discard changes. "
					+ "Click 'Cancel' to stay on current file.");
			if (!discardConfirmation) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clicks on header row 0 are ignored. Edit buttons are enabled first, and triggers and batches
	 * then turn Compile and Run off again. A trigger's name is joined from its two columns, e.g.
	 * "T1-X", and selectedFileName gets the type suffix. An empty row stops here, after the
	 * buttons have already been set. The edit check runs only after that, so loading begins only
	 * for a real row once the user has agreed to leave unsaved edits.
	 */
	public void gridCellClickedListener(int row, final int rowCount) {
		if(row == 0) {
			return;
		}
		String docType = resourceList.getItemText(resourceList.getSelectedIndex());
		String docName = "";
		setTabViewButton(true);
		if (docType.equals("Procedure")) {
			docName = grid.getText(row, 0);
			tabView.selectedFileName = docName + ".PROC";
		} else if (docType.equals("Trigger")) {
			docName = grid.getText(row, 0) + "-" + grid.getText(row, 1);
			tabView.selectedFileName = docName + ".TRIG";
			exploreHeader.btnCompile.setEnabled(false);
			exploreHeader.btnRun.setEnabled(false);
		} else if (docType.equals("Batch")) {
			docName = grid.getText(row, 0);
			tabView.selectedFileName = docName + ".BATCH";
			exploreHeader.btnCompile.setEnabled(false);
			exploreHeader.btnRun.setEnabled(false);
		}
		if (docName.trim().equals("")) {
			return;
		}
		if (confirmResourceModified()) {
			return;
		}
		// Each successful click adds a recent-menu entry labelled like "NAME(Procedure)", then
		// requests source and properties and highlights the row.
		resetRowHighlight();
		recentDocuments.addItem(docName + "(" + docType + ")",
				new GetRecentFileCommand(docType, docName));
		refreshSource(docName, docType);
		refreshProperty(docName, docType);
		grid.getRowFormatter().setStyleName(row, "rowbghighlight");
		displayFields(true);
		tabView.errorMsg.setVisible(false);
	}
	
	/**
	 * Sizes the grid to rowCount data rows plus a header row and gives the last header cell the
	 * hiddenrow style. The click listener stores the clicked row before it is handled.
	 */
	private void initTable(String[] columns, int rowCount) {
		final int colNumber = columns.length;
		grid.resize(rowCount + 1, colNumber);
		for (int i=0, n=colNumber; i<n; i++) {
			grid.setText(0, i, columns[i]);
			grid.getCellFormatter().setStyleName(0, i, "headerbg");
		}
		grid.getCellFormatter().setStyleName(0, colNumber - 1, "hiddenrow");
		grid.addTableListener(new TableListener() {
			public void onCellClicked(SourcesTableEvents sender, int row, int cell) {
				selectedRow = row;
				gridCellClickedListener(row, rowCount);
			}
		});
	}

	// Create the middle panel
	private void initMidPanel() {
		midPanel.setWidth("100%");
		midPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		HorizontalPanel h = new HorizontalPanel();

		midPanel.add(h);
		h.setStyleName("resPanel");
		
		Label label = new Label();
		label.setText("Resource Type:  ");
		label.setStyleName("gwt-LabelBold");
		h.add(label);
		h.setCellWidth(label, "110px");
		h.setCellVerticalAlignment(label, HasVerticalAlignment.ALIGN_MIDDLE);

		resourceList = new ListBox();
		resourceList.addItem("Procedure");
		resourceList.addItem("Trigger");
		resourceList.addItem("Batch");
		resourceList.setVisibleItemCount(1);
		// A type change runs the edit check through resourceListChangeListener.
		resourceList.addChangeListener(new ChangeListener() {
			public void onChange(Widget sender) {
				// If the user keeps unsaved edits, the list shows the type of the grid again and
				// the fields and buttons stay as they are.
				if (!resourceListChangeListener()) {
					// Puts the list back to the type the grid is still showing.
					resourceList.setSelectedIndex(shownType);
					return;
				}
				displayFields(false);
				setTabViewButton(false);
			}
		});

		h.add(resourceList);
		h.setCellHorizontalAlignment(resourceList, HasHorizontalAlignment.ALIGN_LEFT);
		h.setCellVerticalAlignment(resourceList, HasVerticalAlignment.ALIGN_MIDDLE);

		Button btnReload = new Button();
		btnReload.setText("Refresh");
		btnReload.setStyleName("button");
		btnReload.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// Refresh always restarts at the first page and asks the provider to reload.
				startRow = 0;
				refresh(true, grid.getRowCount() - 1, false);
			}
		});
		
		Button btnNew = new Button();
		btnNew.setText("New");
		btnNew.setStyleName("button");
		// Clears the editor and properties for a new resource, with only Save enabled. It switches
		// to tab index 1 and focuses the three name fields in turn, and the batch field is focused
		// last. Unlike the other editor-clearing actions, it does not check for unsaved edits.
		btnNew.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				tabView.setProcedureProp("");
				tabView.setTriggerProp("");
				tabView.setBatchProp("");
				tabView.pslSourceArea.setText("");
				tabView.pslSourceArea.setResourceName("");
				displayFields(false);
				exploreHeader.btnCompile.setEnabled(false);
				exploreHeader.btnRun.setEnabled(false);
				exploreHeader.btnDelete.setEnabled(false);
				exploreHeader.btnSave.setEnabled(true);
				tabView.errorMsg.setVisible(false);
				tabView.tabPanel.selectTab(1);
				tabView.proc_name.setFocus(true);
				tabView.trigger_name.setFocus(true);
				tabView.batch_name.setFocus(true);
				resetRowHighlight();
			}
		});
		
		h.add(btnReload);
		h.add(btnNew);
		
		HorizontalPanel filterPanel = new HorizontalPanel();
		midPanel.add(filterPanel);
		filterPanel.setWidth("100%");
		midPanel.add(filterPanel);
		filterPanel.setStyleName("filterPanel");
		filterBox = new TextBox();
		filterBox.setText("type filter text");
		filterBox.setStyleName("filterText");
		// The box shows the placeholder "type filter text" while empty. Focus removes the
		// placeholder so that the user types into an empty box.
		filterBox.addFocusListener(new FocusListener() {
			public void onFocus(Widget sender) {
				if (filterBox.getText().equals("type filter text")) {
					filterBox.setText("");
				}
			}
			public void onLostFocus(Widget sender) {
			}
		});
		filterBox.addChangeListener(new ChangeListener() {
			public void onChange(Widget sender) {
				// refresh reads the box before the placeholder is put back, so an emptied box is
				// sent as an empty filter. All edit buttons are disabled afterwards, because the
				// editor was cleared.
				startRow = 0;
				refresh(false, grid.getRowCount() - 1, false);
				if (filterBox.getText().equals("")) {
					filterBox.setText("type filter text");
				}
				exploreHeader.btnCompile.setEnabled(false);
				exploreHeader.btnDelete.setEnabled(false);
				exploreHeader.btnRun.setEnabled(false);
				exploreHeader.btnSave.setEnabled(false);
			}
		});
		
		filterPanel.add(filterBox);
		filterPanel.setCellVerticalAlignment(filterBox, HasVerticalAlignment.ALIGN_MIDDLE);
		filterPanel.setCellHorizontalAlignment(filterBox, HasHorizontalAlignment.ALIGN_LEFT);
		filterPanel.setCellWidth(filterBox, "110px");
		filterBox.setVisibleLength(25);

		filterPanel.add(navbar);
		filterPanel.setCellVerticalAlignment(navbar, HasVerticalAlignment.ALIGN_MIDDLE);
		filterPanel.setCellHorizontalAlignment(navbar, HasHorizontalAlignment.ALIGN_LEFT);
		navbar.setStyleName("buttonGoContainer");
		
		MenuBar parentMenu = new MenuBar();
		// Recent-documents submenu. gridCellClickedListener adds one command entry to it for every
		// resource it loads.
		recentDocuments = new ExtendedMenuBar(true);
		recentDocuments.setStyleName("gwt-MenuBg");
		parentMenu.addItem("Recent", recentDocuments);
		filterPanel.add(parentMenu);
		filterPanel.setCellVerticalAlignment(parentMenu, HasVerticalAlignment.ALIGN_MIDDLE);
		filterPanel.setCellHorizontalAlignment(parentMenu, HasHorizontalAlignment.ALIGN_CENTER);
	}

	/**
	 * Shows or hides the user, time and date panels of all three resource types together; they are
	 * shown only after a resource is loaded from the list.
	 */
	private void displayFields(boolean flag) {
		tabView.proc_User_Panel.setVisible(flag);
		tabView.proc_Time_Panel.setVisible(flag);
		tabView.proc_Date_Panel.setVisible(flag);
		tabView.trigger_Time_Panel.setVisible(flag);
		tabView.trigger_Date_Panel.setVisible(flag);
		tabView.batch_User_Panel.setVisible(flag);
		tabView.batch_Time_Panel.setVisible(flag);
		tabView.batch_Date_Panel.setVisible(flag);
	}
	
	/**
	 * Enables or disables Compile, Run, Delete and Save together.
	 */
	private void setTabViewButton(boolean flag) {
		// Read-only users never get the editing buttons
		if (isReadonly) flag = false;
		exploreHeader.btnCompile.setEnabled(flag);
		exploreHeader.btnRun.setEnabled(flag);
		exploreHeader.btnDelete.setEnabled(flag);
		exploreHeader.btnSave.setEnabled(flag);
	}
	
	/**
	 * Stack header markup: a one-row table with the icon cell and the caption in bold, not
	 * wrapping. The caption is concatenated as-is, and stack.add receives it with its HTML flag
	 * set to true.
	 */
	private String createHeaderHTML(AbstractImagePrototype imageProto, String caption) {
		return "<table class='caption' cellpadding='1' cellspacing='0'><tr><td class='stack-img'>"
				+ imageProto.getHTML() + "</td><td class='rcaption'><b style='white-space:nowrap'>" + caption + "</b></td></tr></table>";
	}
	
	/**
	 * Receives the host's reply to a save request and asks the user
	 * to confirm sending the resource to the host.
	 */
	private class SourceCodeAcceptorImpl implements IWorkResourceProvider.SourceCodeAcceptor {
		/**
		 * A result that starts with "Login required:" skips the prompt. Otherwise, confirming
		 * clears the editor's modified flag and sends the text before the result's first '-' as
		 * the host reference, e.g. "ABC-..." gives "ABC". Declining leaves a message in the
		 * console. Both reach setTabViewButton(true) at the end.
		 */
		public void accept(String result, String fileName) {
			// A visible error message from the save step stops the confirmation from being shown
			// at all; Save is usable again for the corrected form.
			if (tabView.errorMsg.isVisible()) {
				exploreHeader.btnSave.setEnabled(!isReadonly);
				return;
			}
			if (!result.startsWith("Login required:")) {
				boolean conf = Window.confirm("Are you sure to save this resource?\n" + result);
				if(conf){
					tabView.pslSourceArea.resetModified();
					resourceProvider.confirmSendToHost(fileName, result.split("-")[0], saveConfirmedAcceptor, connString);
				} else {
					tabView.consoleResult.setText("Saving is cancelled. No change is saved to host.");
				}
			}
			setTabViewButton(true);
		}
		
		public void failed(Throwable caught) {
			Window.alert(NO_CONNECTION_MESSAGE);
			setTabViewButton(true);
		}

	}
	
	private class SendToHostConfirmedAcceptorImpl implements IWorkResourceProvider.SendToHostConfirmedAcceptor {

		/**
		 * A resource counts as new when its name field is still enabled. The list is reloaded from
		 * the first page with createNew true, so the editor keeps its content. For an existing
		 * resource, the last clicked row is then clicked again to reload its source and
		 * properties. A stored header click (row 0) does nothing there.
		 */
		public void accept(String result) {
			if (tabView.errorMsg.isVisible()) {
				return;
			}
			boolean createNew = false;
			if (tabView.procedurePanel.isVisible()) {
				if (tabView.proc_name.isEnabled()) {
					createNew = true;
				}
			} else if (tabView.triggerPanel.isVisible()) {
				if (tabView.trigger_name.isEnabled()) {
					createNew = true;
				}
			} else if (tabView.batchPanel.isVisible()) {
				if (tabView.batch_name.isEnabled()) {
					createNew = true;
				}
			}
			startRow = 0;
			refresh(true, grid.getRowCount() - 1, true);
			if (selectedRow > -1 && !createNew) {
				gridCellClickedListener(selectedRow, grid.getRowCount() - 1);
			}
			tabView.consoleResult.setText(result);
		}
		
		public void failed(Throwable caught) {
			Window.alert(NO_CONNECTION_MESSAGE);
		}

	}
	
	private class UserAccessRightAcceptorImpl implements
		IResourceDataProvider.UserAccessRightDataAcceptor {
		/**
		 * Only the exact value "R" makes the user read-only; any other value allows editing. A
		 * failed request leaves the flag unchanged.
		 */
		public void accept(String userAccessRight) {
			if (userAccessRight.equals("R")) {
				isReadonly = true;
			} else {
				isReadonly = false;
			}
		}
		public void failed(Throwable caught) {
		}
	}
	
}
