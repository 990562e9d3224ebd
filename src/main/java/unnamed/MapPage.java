/*
 * Shows regional weather map images for page types 2, 3 and 4. Types 2 and 3 first show a numbered
 * list, of today's layers or of the two precipitation days, while type 4 starts loading its map at
 * once. reset copies the type into mode, picks the region from the current location and an image
 * size from the layout width, and replays any stored list choice. onSelect and loadMap build the
 * image URL and start a RawPayload download; onObject receives the payload and builds the region
 * header. isClosable steps back from a map to the layer list before letting the page close.
 */
package unnamed;

import TWC.Application;
import TWC.CommandCanvas;
import TWC.ProgressScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

/**
 * super.mode holds the page type (2, 3 or 4). subIndex holds a 1-based list choice to replay, or 0 for
 * none.
 */
public final class MapPage extends ProgressScreen
{
  /**
   * Image size suffixes from smallest to largest; reset picks one by comparing the image width
   * against 166 and 230.
   */
  private static String[] sizeNames =
  {
    "112x76", "166x113", "230x156"
  };
  /**
   * Region codes matched against the upper-cased location region; the matching index selects the
   * same entry in titles and tags, and an unmatched region uses the last entry, "National".
   */
  private static String[] regionNames =
  {
    "SE", "SC", "SW", "NE", "NW", "NC", "EC", "C", "WC", "National"
  };

  /**
   * Display titles parallel to regionNames, used for the header above the map and as the entries
   * of the region list, so a list index is also a region index.
   */
  private static String[] titles =
  {
    TextResources.getText( 92 ), TextResources.getText( 93 ), TextResources.getText( 94 ), TextResources.getText( 95 ), TextResources.getText( 96 ), TextResources.getText( 97 ), TextResources.getText( 98 ), TextResources.getText( 99 ),
    TextResources.getText( 100 ), TextResources.getText( 101 )
  };

  /**
   * File name tags parallel to regionNames, placed after the layer prefix in the image URL.
   */
  private static String[] tags =
  {
    "3usse", "3ussc", "3ussw", "3usne", "3usnw", "3usnc", "3usec", "3usc", "3uswc", "4namus"
  };

  /**
   * Prefixes indexed by the type-3 list selection, one for each of its two entries.
   */
  private static String[] qpfPrefixes =
  {
    "map_qpf_tday_", "map_qpf_tmrw_"
  };

  /**
   * Prefixes parallel to labels, indexed by the type-2 list selection.
   */
  private static String[] layerPrefixes =
  {
    "map_trpol_tday_", "map_grspol_tday_", "map_rgwd_tday_", "map_mldsp_tday_"
  };

  private static String[] labels =
  {
    TextResources.getText( 86 ), TextResources.getText( 87 ), TextResources.getText( 88 ), TextResources.getText( 89 )
  };

  /**
   * Region list drawn under the map; loadMap replaces it on every load.
   */
  private NumberedList mapList;
  private RawPayload loader;
  private MoreTextItem headerItem;
  /**
   * Copy of super.mode made in reset; painting, loading and closing switch on this copy.
   */
  private int mode;
  private RawPayload data;
  private int regionIndex = 0;
  private String sizeSuffix;
  private NumberedList tomorrowList;
  private NumberedList todayList;
  /**
   * True while the layer list is shown instead of a map: reset sets it for types 2 and 3, onSelect
   * clears it and isClosable sets it again.
   */
  private boolean selecting = false;

  public MapPage(int type)
  {
    super( 0 );
    super.mode = type;
  }

  /**
   * selectionState is a 1-based list choice that reset replays; 0 replays nothing.
   */
  public MapPage(int type, int selectionState)
  {
    super( 0 );
    super.mode = type;
    subIndex = selectionState;
  }

  public final int getSelection()
  {
    return 5;
  }

  /**
   * Height of the header and map image without the region list; 0 while a list is shown or while
   * the page is locked waiting for the image.
   */
  protected final int getBodyHeight()
  {
    switch ( super.mode )
    {
      case 2 :
      case 3 :
      case 4 :

        if ( selecting )
        {
          switch ( mode )
          {
            case 2 :
              return 0;
            case 3 :
              return 0;
            case 4 :
              return 0;
          }
        }
        else
        {
          if ( isLocked() ) return 0;
          // Two pixels above the header, two below it, the image, then five before the region
          // list, matching the translations in paintContent.
          return 2 + headerItem.getHeight() + 2 + data.data.getHeight() + 5;
        }
        break;
    }
    return 0;
  }

  protected final int computeContentHeight()
  {
    switch ( super.mode )
    {
      case 2 :
      case 3 :
      case 4 :

        if ( selecting )
        {
          switch ( super.mode )
          {
            case 2 :
              return 2 + todayList.getHeight() + getTopBarHeight();
            case 3 :
              return 2 + tomorrowList.getHeight() + getTopBarHeight();
          }
        }
        else
        {
          if ( isLocked() ) return 0;
          // Same sums as getBodyHeight plus the region list and 30 more pixels at the bottom.
          return 2 + headerItem.getHeight() + 2 + data.data.getHeight() + 5 + mapList.getHeight() + 10 + 20;
        }
        break;
    }
    return 0;
  }

  protected final int getContentWidth()
  {
    return ScrollScreen.getScreenWidth();
  }

  public final void paintContent(final Graphics g)
  {
    // Until reset sets finished, and while a download holds the lock, a progress dialog is drawn
    // instead of content.
    if ( isLocked() || !isFinished() )
    {
      paintDialog( g );
      return;
    }

    switch ( super.mode )
    {
      case 2 :
      case 3 :
      case 4 :

        // Only the first two characters of the country are compared.
        if ( !Application.currentLocation.country.substring(0, 2).equals( "US" ) )
        {
          Application.advancePages();
          final Alert alert = new Alert( "MAP", "This information is available for US locations only.  Please try another search.", null, AlertType.INFO );
          alert.setTimeout( 3000 );
          Application.showAlert( alert );
        }
        else if ( selecting )
        {
          switch ( mode )
          {
            case 2 :
              if ( todayList == null ) break;
              // items is set to the list being drawn, so that applyState and recalculateLayout act
              // on it.
              items = new Widget[]
              {
                todayList
              };
              applyState();
              g.translate( 0, 2 );
              todayList.paint( g );
              recalculateLayout();
              break;
            case 3 :
              if ( tomorrowList == null ) break;
              items = new Widget[]
              {
                tomorrowList
              };
              applyState();
              g.translate( 0, 2 );
              tomorrowList.paint( g );
              recalculateLayout();
              break;
          }
        }
        else
        {
          // In map view nothing is drawn until onObject has stored the payload and built the
          // header.
          if ( data == null || headerItem == null ) break;
          items = new Widget[]
          {
            mapList
          };
          applyState();
          g.translate( 0, 2 );
          headerItem.paint( g );
          // Translations add up, so the image is drawn 4 pixels plus the header height below the
          // top.
          g.translate( 0, 2 + headerItem.getHeight() );
          data.data.draw( g, getInnerWidth() / 2, 0, Graphics.HCENTER | Graphics.TOP );
          g.translate( 0, data.data.getHeight() + 5 );
          mapList.paint( g );
          recalculateLayout();
        }
        break;
    }
  }

  public final void reset()
  {
    scrollOffset = 0;
    switch ( super.mode )
    {
      case 2 :
      case 3 :
      case 4 :

        String state = Application.currentLocation.region;
        if ( state != null ) state = state.toUpperCase();

        boolean found = false;
        for ( int i = 0; i < regionNames.length; i++ )
          if ( regionNames[i].equals( state ) )
          {
            regionIndex = i;
            found = true;
            break;
          }

        // Unknown or missing regions show the national map.
        if ( !found ) regionIndex = regionNames.length - 1;

        // Picks the largest image that fits. For example, a layout width of 200 gives 194 and
        // selects "166x113".
        final int imageWidth = getLayoutWidth() - 6;
        // Comparisons are strict: a layout width of 236 gives 230, which is not above 230, so
        // "166x113" is used.
        if ( imageWidth > 230 )
        {
          sizeSuffix = sizeNames[2];
        }
        else if ( imageWidth > 166 )
        {
          sizeSuffix = sizeNames[1];
        }
        else
        {
          sizeSuffix = sizeNames[0];
        }

        mode = super.mode;
        switch ( mode )
        {
          case 2 :
            todayList = new NumberedList( null, false, labels, this );
            selecting = true;
            caption = TextResources.getText( 82 ).toUpperCase();
            CommandCanvas.showSearchMenu();
            break;
          case 3 :

            tomorrowList = new NumberedList( null, false, new String[]
            {
              TextResources.getText( 90 ), TextResources.getText( 91 )
            }, this );
            selecting = true;
            caption = TextResources.getText( 83 ).toUpperCase();
            CommandCanvas.showSearchMenu();
            break;
          case 4 :

            // Type 4 has no list: the page is locked and the map requested straight away.
            setLocked( true );
            loadMap();
            break;
        }
    }
    // subIndex is 1-based, so a stored 2 focuses list entry 1 before selectFocused acts on it.
    if ( subIndex > 0 )
    {
      switch ( mode )
      {
        case 2 :
          todayList.setSelectedIndex( subIndex - 1, true );
          todayList.selectFocused();
          break;
        case 3 :
          tomorrowList.setSelectedIndex( subIndex - 1, true );
          tomorrowList.selectFocused();
          break;
      }
    }
    System.gc();
    Thread.yield();
    // paintContent draws only the progress dialog until this flag is set.
    finished = true;
  }

  /**
   * Clears finished and drops the lists, caption and loader so that reset builds them afresh; data
   * and headerItem are kept.
   */
  public final void onEnter()
  {
    finished = false;
    switch ( super.mode )
    {
      case 2 :
      case 3 :
      case 4 :

        tomorrowList = null;
        caption = null;
        todayList = null;
        mapList = null;
        items = null;
        loader = null;
        break;
    }
    System.gc();
    Thread.yield();
  }

  /**
   * Receives the downloaded payload; the header uses the title at the current regionIndex, so
   * regionIndex must already hold the region that was requested.
   */
  public final void onObject(final Object item)
  {
    scrollOffset = 0;
    data = (RawPayload)item;
    final BitmapFont font = BitmapFont.getInstance( 11, 1 );
    headerItem = new MoreTextItem( null, font, titles[regionIndex].toUpperCase(), width, Graphics.HCENTER, this );
    super.onObject( item );
    CommandCanvas.showSearchMenu();
    Application.repaintIfStale();
  }

  /**
   * Both lists report here. While selecting, index is a layer choice and is stored 1-based in
   * subIndex for replay; otherwise it is a mapList entry and becomes regionIndex. Either way a new
   * map load starts.
   */
  public final void onSelect(final int index)
  {
    scrollOffset = 0;
    if ( selecting )
    {
      selecting = false;
      caption = null;
      subIndex = index + 1;
    }
    else
    {
      regionIndex = index;
    }
    CommandCanvas.clearCommands();
    setLocked( true );
    loadMap();
  }

  /**
   * Type 4 always closes. Otherwise, leaving the map view returns to the layer list and keeps the
   * page open. Clearing subIndex stops a replay on the next entry.
   */
  public final boolean isClosable()
  {
    scrollOffset = 0;
    subIndex = 0;
    if ( mode == 4 )
    {
      Application.repaintIfStale();
      return true;
    }
    if ( !selecting )
    {
      selecting = true;
      // If the list comes back while a download still holds the lock, the lock and progress bar
      // are cleared.
      if ( isLocked() )
      {
        setLocked( false );
        resetBar();
        CommandCanvas.showSearchMenu();
      }
      // The caption is restored because onSelect cleared it when the map was chosen.
      switch ( mode )
      {
        case 2 :
          caption = TextResources.getText( 82 ).toUpperCase();
          break;
        case 3 :
          caption = TextResources.getText( 83 ).toUpperCase();
          break;
      }
      Application.repaintIfStale();
      return false;
    }
    return true;
  }

  /**
   * The URL is a base text, a path text for the type, a prefix, the region tag, "_enus_", the size
   * suffix and ".png". For example, type 2 with layer 0, region 0 and size "166x113" ends in
   * "map_trpol_tday_3usse_enus_166x113.png".
   */
  private void loadMap()
  {
    final StringBuffer urlBuf = new StringBuffer( TextResources.getText( 13 ) );

    final StringBuffer titleBuf = new StringBuffer( "Other " );

    switch ( mode )
    {
      case 3 :
        titleBuf.append( TextResources.getText( 72 ) ).append( " Maps:" );
        urlBuf.append( TextResources.getText( 17 ) );
        urlBuf.append( qpfPrefixes[tomorrowList.getSelectedIndex()] ).append( tags[regionIndex] ).append( "_enus_" ).append( sizeSuffix ).append( ".png" );
        break;
      case 4 :
        titleBuf.append( TextResources.getText( 73 ) ).append( " Maps:" );
        urlBuf.append( TextResources.getText( 18 ) );
        urlBuf.append( "map_arptdly_ltst_" ).append( tags[regionIndex] ).append( "_enus_" ).append( sizeSuffix ).append( ".png" );
        break;
      default :
        final int selectedIndex = todayList.getSelectedIndex();

        titleBuf.append( labels[selectedIndex] ).append( " " ).append( TextResources.getText( 71 ) ).append( " Maps:" );
        urlBuf.append( TextResources.getText( 16 ) );
        urlBuf.append( layerPrefixes[selectedIndex] ).append( tags[regionIndex] ).append( "_enus_" ).append( sizeSuffix ).append( ".png" );
    }

    if ( mapList != null ) mapList.selectFirst();
    // Built from titles, so an index chosen in this list is a valid regionIndex in onSelect.
    mapList = new NumberedList( titleBuf.toString(), false, titles, this );
    setLocked( true );
    // A fresh RawPayload for each load, with this page passed as the receiver of the result.
    loader = new RawPayload();
    loader.load( this, urlBuf.toString(), true );
  }
}
