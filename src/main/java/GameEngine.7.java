import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Draws the fixtures, league table and knockout bracket screens, sets up the column offsets,
// and loads and saves the game record.
class GameEngine {
   private static GameCanvas canvas;
   public static int fontVariant;
   public static Image mainImage;
   public static Image[] iconImages;
   public static Font[] fonts;
   private static int[] lineHeights;
   private static int itemOffset;
   private static int arrowFlags;
   private static int[] columnOffsets;
   public static int drawX;
   public static int drawY;
   private static byte bracketPage;
   private static byte blinkCount;
   private static boolean dirty2;
   public static int langIndex;
   private static byte[] cellValues;
   private static byte[] flags2;
   private static byte[] keyStates;
   private static byte[] boardCells;
   private static byte currentRow;
   private static byte soundSfx;
   private static byte artStyle;
   private static byte flagN;
   private static int savedState;
   private static int bitLimit;
   private static byte[] permutationB;
   private static byte[] boardAlt;
   private static byte[] bitPermutation = {10, 4, 20, 7, 8, 19, 28, 25, 1, 14, 23, 18, 17, 12, 0, 21, 13, 11, 31,
         6, 3, 5, 2, 15, 9, 26, 16, 27, 24, 30, 29, 22};
   private static int vibration;
   private static int frameCounter;
   public static int settingA;
   public static int difficulty2;
   public static int currentTeam;
   public static int difficulty;
   private static int cellCount;
   private static int boardHeight;
   private static int maxRows;
   private static byte[] rankCounts;
   public static int emptyMarker;
   private static byte[][] groupFixtures;
   private static short[][] matchStats;
   private static byte[] lookupBytes;
   private static String[][] labelNames;
   private static String[][] descriptions;
   private static int[] offsetTable;
   private static int[] colorTable = {
      11235500,  7905457,  7905457,  7905457,      12300685,  12300685,  12300685,
      10983045,  10983045,  10983045,  8763030
   };
   public static byte[] dataBuffer;
   public static int lineOffset = 0;
   private static String ENG_STR_GROUPNAME_MASK = "x0xxx0xxxxxxxxxxxxxxx0xxxx0xxx0xxx0xxx0xx";
   private static String ENG_STR_STADIUMFLAG_MASK = "x0xxxxxxxxxxxxxxx0xxxxx";

   private static void drawFixtures( final Graphics g ) {
      int matchPos ;

      int drawx_temp ;

      fontVariant = 0;

      drawx_temp = 8;
      fontVariant = 1;
      g.setClip( 0, 0, 176, 220 );
      g.drawImage( iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT );
      g.setColor( 0x000000 );
      // Round rects start at x = -10 so the left corners fall off-screen and only the right end
      // shows rounded.
      g.fillRoundRect( 0 - 10, drawx_temp, 149, 20, 5, 5 );
      fontVariant = 1;
      drawEntry( g, 127, 5, drawx_temp, 20 );
      // Skips the title bar, which is two line heights tall.
      drawx_temp += lineHeights[0] * 2;
      g.setClip( 0, 0, 176, 220 );
      final int widthA = measureEntry( fonts[0], lookupNested( 18, drawX ) ) + fonts[0].stringWidth( "xx" );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, drawx_temp, widthA + 4 + 10, 16, 5, 5 );
      drawEntryAt( g, lookupNested( 18, drawX ), 5, drawx_temp, 20 );
      drawx_temp += 22 + ( lineHeights[0] / 2 );
      // Each group owns four consecutive entries in a groupFixtures row, so group drawX starts at
      // drawX * 4.
      matchPos = drawX * 4;
      // blinkCount is the first row shown. When it is above 0, the up-arrow bit is set after the
      // loop.
      for ( int rowIndex = blinkCount; rowIndex < 3; rowIndex++ )
      {
         g.setClip( 0, 0, 176, 220 );
         g.setColor( 0x000000 );
         g.fillRect( 0, drawx_temp, 176, lineHeights[0] + 2 );
         g.setColor( 0x001122 );
         g.fillRect( 0, drawx_temp + 1, 176, lineHeights[0] );
         fontVariant = 0;
         drawEntryAt( g, lookupNested( 23, rowIndex ), 5, drawx_temp - ( lineHeights[0] >> 2 ), 20 );
         g.setClip( 0, 0, 176, 220 );
         drawx_temp += lineHeights[0] + 8;
         // If four more lines would cross the bottom margin 220 - lineHeights[0], the down arrow
         // is flagged but drawing goes on. Only with room for fewer than two lines does the loop
         // stop. With lineHeights[0] = 16 the margin is 204, so at y = 150 four lines end at 222
         // and set the flag, while two end at 186 and drawing continues.
         if ( ( drawx_temp + ( ( lineHeights[0] + 2 ) * 4 ) ) > ( 220 - lineHeights[0] ) )
         {
            dirty2 = true;
         }
         if ( ( drawx_temp + ( ( lineHeights[0] + 2 ) * 2 ) ) > ( 220 - lineHeights[0] ) )
         {
            dirty2 = true;
            break;
         }
         for ( int matchIndex = 0; matchIndex < 4; matchIndex++ )
         {
            g.setColor( 0x000000 );
            g.fillRect( 0, drawx_temp, 176, lineHeights[0] + 2 );
            g.setColor( 0x112233 );
            g.fillRect( 0, drawx_temp + 1, 176, lineHeights[0] );
            if ( groupFixtures[rowIndex][matchPos + matchIndex] == emptyMarker )
            {
               fontVariant = 1;
            }
            else
            {
               fontVariant = 2;
            }
            byte[] teamName = toBytes( descriptions[langIndex][groupFixtures[rowIndex][matchPos + matchIndex]] );
            drawText( g, teamName, 0, teamName.length, 22, drawx_temp - ( lineHeights[0] / 4 ), 20 );

            byte[] strA3 ;
            // Scores are indexed by team + rowIndex * 32. A value of -1 means no result and shows
            // "---".
            if ( cellValues[groupFixtures[rowIndex][matchPos + matchIndex] + ( rowIndex * 32 )] != -1 )
            {
               strA3 = toBytes( "" + cellValues[groupFixtures[rowIndex][matchPos + matchIndex] + ( rowIndex * 32 )] );
            }
            else
            {
               strA3 = toBytes( "---" );
            }
            // Anchor 24 is TOP | RIGHT, so the score ends at x = 154. Anchor 20 is TOP | LEFT.
            drawText( g, strA3, 0, strA3.length, 154, drawx_temp - ( lineHeights[0] / 4 ), 24 );
            g.setClip( 0, 0, 176, 220 );
            // Odd matches add the wider gap (lineHeights[0] + 8 against + 1), so matches show in
            // pairs.
            if( ( matchIndex & 0x1 ) != 0 )
               drawx_temp += lineHeights[0] + 8;
            else
               drawx_temp += lineHeights[0] + 1;

            if( ( drawx_temp + ( lineHeights[0] + 1 ) ) > ( 220 - lineHeights[0] ) )
            {
               dirty2 = true;
               break;
            }
         }

         if ( ( drawx_temp + ( lineHeights[0] + 8 ) ) > ( 220 - lineHeights[0] ) )
         {
            dirty2 = true;
            break;
         }
         // This is cleared after each complete row, so only the last row drawn decides the down
         // arrow.
         dirty2 = false;
      }
      // bit 8: more rows below, bit 4: more rows above
      if ( dirty2 )
      {
         arrowFlags |= 8;
      }
      else
      {
         arrowFlags &= ~8;
      }
      if ( blinkCount > 0 )
      {
         arrowFlags |= 4;
      }
      else
      {
         arrowFlags &= ~4;
      }
      drawDirections( g, arrowFlags );
   }

   private static void drawLeagueTable( final Graphics g, final int index_X, final int limitX )
   {
      int iconIndex ;

      int columnX ;

      int SCREEN_CENTER_XA ;

      byte[] teamNameA ;

      SCREEN_CENTER_XA = 0;

      // Scales index_X by 120/256, so 128 gives 60 and 0 leaves the columns at their mask offsets.
      columnX = ( 120 * index_X ) >> 8;
      final int titleY = 80;
      int listY;

      // Each row is (lineHeights[2] >> 1) + 1 pixels high, and itemOffset scrolls the list up by
      // that many rows.
      listY = titleY - ( itemOffset * ( ( lineHeights[2] >> 1 ) + 1 ) );

      if ( itemOffset == 0 )
      {
         listY = titleY;
      }
      int j ;
      initColumnOffsets( fonts[0], ENG_STR_GROUPNAME_MASK );
      int matchIndex = 0;
      int flag ;
      // offsetTable is walked from its end at index boardHeight - rowIndex. A team is listed only
      // if it equals one of the four bitPermutation entries starting at drawX * 4.
      for ( int rowIndex = 0; rowIndex < boardHeight; rowIndex++ ){
         // only teams of the current group are listed
         flag = 0;
         for ( int len = 0; len < 4; len++ ){
            if ( offsetTable[boardHeight + 1 - ( rowIndex + 1 )] == bitPermutation[( drawX * 4 ) + len] ) flag = 1;
         }
         if ( flag != 0 ){
            // The clip starts at y = 14 so scrolled rows do not paint over the top strip.
            g.setClip( 0, 14, 176, 214 );
            int rowY = listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex );
            // matchIndex advances only for rows that pass this on-screen test, so it serves as
            // both the shown position and the row slot.
            if ( rowY >= 0 && rowY + ( ( lineHeights[2] >> 1 ) + 1 ) <= 220 )
            {
               g.setColor( 0x000000 );
               // Rows are drawn one slot lower (matchIndex + 1), leaving slot 0 for the header
               // drawn after the loop.
               g.fillRect( 0, listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * ( matchIndex + 1 ) ), 176,
               ( lineHeights[2] >> 1 ) + 2 );
               if ( ( matchIndex & 0x1 ) == 0 )
               {
                  g.setColor( 0x112233 );
               }
               else
               {
                  g.setColor( 0x223344 );
               }
               g.fillRect( 0, listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * ( matchIndex + 1 ) ) + 1, 176, lineHeights[2] >> 1 );
               if ( offsetTable[boardHeight + 1 - ( rowIndex + 1 )] == emptyMarker )
               {
                  fontVariant = 1;
               }
               else
               {
                  fontVariant = 2;
               }
               // Column 0 is the 1-based position, column 1 the name, and columns 2 to 6 are
               // matchStats[team][0..4]. The loop stops at the first column whose x passes 176.
               for ( iconIndex = 1, j = 0; ( j < 7 )
               && ( ( columnX + SCREEN_CENTER_XA + columnOffsets[j] ) <= 176 ); j++ )
               {
                  if ( j == 0 )
                  {
                     teamNameA = toBytes( new String( ""
                        + ( matchIndex + 1 ) ) );
                  }
                  else if ( j == 1 )
                  {
                     teamNameA = toBytes( labelNames[langIndex][offsetTable[boardHeight + 1 - ( rowIndex + 1 )]] );
                  }
                  else
                  {
                     teamNameA = toBytes( new String( "" + matchStats[offsetTable[boardHeight + 1 - ( rowIndex + 1 )]][j - 2] ) );
                  }
                  drawText( g, teamNameA, 0, teamNameA.length,
                  ( columnX + SCREEN_CENTER_XA + columnOffsets[j] ), listY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * ( matchIndex + 1 ) ) - 3
                  + ( iconIndex ), 20 );
               }
               matchIndex++;
            }
         }
      }
      fontVariant = 0;

      int headerY = listY + ( lineHeights[0] >> 1 );

      g.setClip( 0, 0, 176, 220 );
      g.setColor( 0x000000 );
      // The header and title bars are drawn after the rows so they cover any row scrolled under
      // them.
      g.fillRect( 0, headerY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * -1 ), 176, ( 16 + 2 ) );
      g.setColor( 0x001122 );
      g.fillRect( 0, headerY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * -1 ) + ( 2 ), 176, ( 16 - 2 ) );
      for ( j = 0; j < 7; j++ )
      {
         drawEntryAt( g, lookupNested( 15, j ),
         ( columnX + SCREEN_CENTER_XA + columnOffsets[j] ), headerY + ( ( ( lineHeights[2] >> 1 ) + 1 ) * -1 ) + ( 1 ), 20 );
      }
      fontVariant = 1;
      g.setClip( 0, 0, 176, 220 );
      g.drawImage( iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, 8, 149, 20, 5, 5 );
      fontVariant = 1;
      drawEntryAt( g, lookupNested( 12, 1 ), 5, 8, 20 );
      g.setClip( 0, 0, 176, 220 );
      final int iconWidth = measureEntry( fonts[0], lookupNested( 18, drawX ) ) + fonts[0].stringWidth(
      "xx" );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, 48, iconWidth + 4 + 10, 16, 5, 5 );
      drawEntryAt( g, lookupNested( 18, drawX ), 5, 48, 20 );
   }

   private static void drawKnockoutBracket( final Graphics g, final int j, final int k )
   {
      int iconIndex ;

      int multiplier_temp ;

      int multiplier_temp_0 ;

      int tempVar ;

      int drawy ;

      int drawx_temp ;

      int tempVar_temp ;

      int tempOffsetX ;

      int lineShift ;

      int multiplier_RoundOffset ;

      byte[] teamNameA ;

      iconIndex = 0;
      multiplier_temp_0 = 0;
      // Same 120/256 scaling as the league table.
      tempVar = ( 120 * j ) >> 8;
      drawy = 72;
      drawx_temp = 0;

      // index of the first match of the current round
      for ( int drawx_temp_0 = 0; drawx_temp_0 < drawY; drawx_temp_0++ )
      {
         drawx_temp += 16 >> drawx_temp_0;
      }
      // Each round shows 16 >> drawY rows, except 4 for drawY 3 and 3 for the final. The final's
      // entries 32 to 34 are the last of the 35 in flags2 and keyStates.
      tempVar_temp = 16 >> drawY;
      if ( drawY == 3 ) {
         // Starting iconIndex at 1 gives the first pair of drawY 3 the same gap above it as the
         // second pair.
         iconIndex++;
         tempVar_temp = 4;
      }
      if ( drawY == 4 )
      {
         drawx_temp += 2;
         tempVar_temp = 3;
      }
      initColumnOffsets( fonts[0], ENG_STR_STADIUMFLAG_MASK );
      for ( int matchIndex = 0; matchIndex < tempVar_temp; matchIndex++ )
      {
         g.setClip( 0, 14, 176, 214 );
         // iconIndex adds 7 pixels per completed pair, or 21 in drawY 3, which leaves room for the
         // labels drawn above matches 0 and 2.
         tempOffsetX = drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * iconIndex );
         if ( tempOffsetX >= 0 && tempOffsetX + ( ( lineHeights[2] >> 1 ) + 1 ) <= 220 - lineHeights[0] )
         {
            g.setColor( 0x000000 );
            if ( drawY < 3 ) {
               // bracketPage scrolls by two entries, and only entries below the round size get a
               // row.
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> drawY
               || drawY == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> drawY ) + 2 )
               {
                  g.fillRect( 0, drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * iconIndex ) - 1,
                  176, ( lineHeights[2] >> 1 ) + 1 + 2 );
               }
               if ( ( matchIndex & 0x1 ) == 0 )
               {
                  g.setColor( 0x112233 );
               }
               else
               {
                  g.setColor( 0x223344 );
               }
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> drawY
               || drawY == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> drawY ) + 2 )
               {
                  g.fillRect( 0, drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * iconIndex ),
                  176, ( lineHeights[2] >> 1 ) + 1 );
               }
            }
            else if ( drawY != 4 ) {
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> drawY
               || drawY == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> drawY ) + 2 )
               {
                  g.fillRect( 0, drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex ) - 1,
                  176, ( lineHeights[2] >> 1 ) + 1 + 2 );
               }
               if ( ( matchIndex & 0x1 ) == 0 )
               {
                  g.setColor( 0x112233 );
               }
               else
               {
                  g.setColor( 0x223344 );
               }
               if ( matchIndex + ( bracketPage << 1 ) < 16 >> drawY
               || drawY == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> drawY ) + 2 )
               {
                  g.fillRect( 0, drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex ),
                  176, ( lineHeights[2] >> 1 ) + 1 );
               }

               if ( ( matchIndex & 0x1 ) == 0 ) {
                  g.setColor( 0x000000 );
                  g.fillRoundRect( 0 - 10, drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex )
                     - ( ( lineHeights[2] >> 1 ) + 1 ), 98,
                  ( lineHeights[2] >> 1 ) + 1, 5, 5 );
               }
            }
            else {
               // The final's rows shift down by lineHeights[0] >> 2. The translate is undone at
               // the end of this branch so later drawing is not offset.
               g.translate( 0, lineHeights[0] >> 2 );
               g.setColor( 0x000000 );
               // Final rows are two steps apart, with the lookupNested(17, matchIndex) label in
               // the step above each row.
               g.fillRoundRect( 0 - 10, 73 +
               ( ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ) ) - ( lineHeights[0] + 4 + 1 ), 274,
               ( lineHeights[2] >> 1 ) + 1 + 2, 5, 5 );
               g.fillRect( 0, 73 + ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ), 176,
               ( lineHeights[2] >> 1 ) + 1 + 2 );

               if ( matchIndex == 0 ){
                  g.setColor( 0x223344 );
               }
               else
               {
                  g.setColor( 0x112233 );
               }
               g.fillRect( 0, 73 +
               ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ) + 1, 176,
               ( lineHeights[2] >> 1 ) + 1 );
               g.translate( 0, -( lineHeights[0] >> 2 ) );
            }
            if ( flags2[drawx_temp + matchIndex + ( bracketPage << 1 )] == emptyMarker )
            {
               fontVariant = 1;
            }
            else
            {
               fontVariant = 2;
            }
            lineShift = 0;
            for ( multiplier_temp = 0; ( multiplier_temp < 2 )
            && ( ( tempVar + multiplier_temp_0 + columnOffsets[multiplier_temp] ) <= 176 );
                  multiplier_temp++ )
            {
               if ( multiplier_temp == 0 )
               {
                  if ( flags2[drawx_temp + matchIndex + ( bracketPage << 1 )] != -1 )
                  {
                     teamNameA = toBytes( labelNames[langIndex][flags2[drawx_temp
                        + matchIndex + ( bracketPage << 1 )]] );
                  }
                  else
                  {
                     teamNameA = toBytes( new String( " --- " ) );
                  }
               }
               else if ( keyStates[drawx_temp + matchIndex + ( bracketPage << 1 )] != -1 )
               {
                  teamNameA = toBytes( new String( "" + keyStates[drawx_temp + matchIndex + ( bracketPage << 1 )] ) );
               }
               else if ( drawY != 4 )
               {
                  teamNameA = toBytes( new String( " --- " ) );
               }
               else
               {
                  teamNameA = toBytes( new String( " " ) );
               }
               if ( drawY < 3 ) {
                  if ( matchIndex + ( bracketPage << 1 ) < 16 >> drawY
                  || drawY == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> drawY ) + 2 )
                  {
                     if ( multiplier_temp == 0 ) {
                        drawText( g, teamNameA, 0, teamNameA.length,
                        ( tempVar + multiplier_temp_0 + columnOffsets[multiplier_temp] ),
                        drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * iconIndex ) - 3 + lineShift, 20 );
                     }
                     else {
                        // Anchor 24 right-aligns the score at x = 171.
                        drawText( g, teamNameA, 0, teamNameA.length,
                        171,
                        drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 7 * iconIndex ) - 3 + lineShift,
                        24 );
                     }
                  }
               }
               else if ( drawY != 4 ) {
                  if ( matchIndex + ( bracketPage << 1 ) < 16 >> drawY
                  || drawY == 3 && matchIndex + ( bracketPage << 1 ) < ( 16 >> drawY ) + 2 )
                  {
                     if ( multiplier_temp == 0 ) {
                        drawText( g, teamNameA, 0, teamNameA.length,
                        ( tempVar + multiplier_temp_0 + columnOffsets[multiplier_temp] ),
                        drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex ) - 3 + lineShift, 20 );
                     }
                     else {
                        drawText( g, teamNameA, 0, teamNameA.length,
                        171,
                        drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex ) - 3 + lineShift,
                        24 );
                     }
                  }
               }
               else {
                  drawText( g, teamNameA, 0, teamNameA.length,
                  5,
                  73 + ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ), 20 );
               }
            }
            if ( drawY == 3 ) {
               fontVariant = 2;
               if ( matchIndex == 0 ) drawEntryAt( g, lookupNested( 1, 6 ),
               5,
               drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex ) - 3 + lineShift - ( ( lineHeights[2] >> 1 ) + 1 ), 20 );
               else if ( matchIndex == 2 ) drawEntryAt( g, lookupNested( 1, 7 ),
               5,
               drawy + ( ( ( lineHeights[2] >> 1 ) + 1 ) * matchIndex ) + ( 21 * iconIndex ) - 3 + lineShift - ( ( lineHeights[2] >> 1 ) + 1 ), 20 );
            }
            else if ( drawY == 4 ){
               fontVariant = 0;
               drawEntryAt( g, lookupNested( 17, matchIndex ),
               5,
               73 + ( lineHeights[0] + 4 + 1 ) * ( matchIndex * 2 ) - ( lineHeights[0] + 4 + 1 ), 20 );
            }
            if ( ( ( matchIndex & 0x1 ) != 0 ) || ( drawY == 4 ) )
            {
               iconIndex++;
            }
         }
      }

      fontVariant = 0;
      g.setClip( 0, 0, 176, 220 );
      g.drawImage( iconImages[0], 174, 2, Graphics.TOP | Graphics.RIGHT );
      g.setColor( 0x000000 );
      g.fillRoundRect( 0 - 10, 8, 149, 20, 5, 5 );
      fontVariant = 1;
      // The final shows only its title. Other rounds also show the round name and the two column
      // headers.
      if ( drawY != 4 ) {
         drawEntry( g, 62, 5, 8, 20 );
         g.setClip( 0, 0, 176, 220 );
         multiplier_RoundOffset = measureEntry( fonts[0], lookupNested( 1, drawY ) ) + fonts[0].stringWidth(
         "xx" );
         g.setColor( 0x000000 );
         g.fillRoundRect( 0 - 10, 33, multiplier_RoundOffset + 4
            + 10, 20, 5, 5 );
         drawEntryAt( g, lookupNested( 1, drawY ), 5, 33, 20 );
         fontVariant = 0;
         g.setClip( 0, 0, 176, 220 );
         g.setColor( 0x000000 );
         g.fillRect( 0, 53, 176, ( 14 + 2 ) );
         g.setColor( 0x001122 );
         g.fillRect( 0, 54, 176, 14 );
         drawEntryAt( g, lookupNested( 16, 0 ),
         ( tempVar + multiplier_temp_0 + columnOffsets[0] ), 52, 20 );
         drawEntryAt( g, lookupNested( 16, 1 ), 171,
         52, 24 );
      }
      else {
         drawEntryAt( g, lookupNested( 1, drawY ), 5,
         8,
         20 );
      }
   }

   // Each run of non-'x' characters in the mask starts a column at the width of the text before it.
   private static void initColumnOffsets( final Font font, final String stringMask )
   {
      int iconIndex ;

      iconIndex = 0;
      boolean temp = false ;

      // Every non-'x' character in both masks stands alone, so each one adds one offset.
      // ENG_STR_GROUPNAME_MASK gives seven and ENG_STR_STADIUMFLAG_MASK gives two. The first
      // offset is the width of one 'x'.
      for ( int z = 0; z < stringMask.length(); z++ )
      {
         if ( stringMask.charAt( z ) != 'x' ) {
            if ( temp == false ) {
               columnOffsets[iconIndex++] = measureWidth( stringMask.getBytes(), 0, z );
               temp = true ;
            }
         } else {
            temp = false ;
         }
      }
   }

   private static int loadGameData(){
      RecordStore rs = null;

      try {
         // The buffer size and the field order and widths must match saveGameData exactly, since
         // pos is counted the same way in both.
         byte[] data = new byte[1524];
         // The store is opened without create, so a missing store throws, rs stays null and the
         // method returns 0.
         rs = RecordStore.openRecordStore("FIFAWC06StrEFIGS", false);

         RecordEnumeration renum = rs.enumerateRecords(null,null,false);

         int recid = renum.nextRecordId();

         // Only the first enumerated record is read. saveGameData deletes the store before adding,
         // so the store holds one record.
         rs.getRecord(recid, data, 0);

         int pos=0;
         // Single-byte fields are masked with 0xff, so they load as 0 to 255. Saving casts to
         // byte, so larger values do not survive a round trip.
         settingA = data[pos++]&0xff;
         difficulty2 = data[pos++]&0xff;
         // difficulty2 maps to lineOffset: 0 gives 0, 1 gives 10, and anything else gives 20.
         if((difficulty2 == 0))  lineOffset = 0;
         else if((difficulty2 == 1))  lineOffset = 10;
         else  lineOffset = 20;
         vibration = data[pos++]&0xff;
         soundSfx = (byte)(data[pos++]&0xff);
         artStyle = (byte)(data[pos++]&0xff);
         currentTeam        = data[pos++]&0xff;
         // This is indexed by currentTeam, so the read must stay after the one above it.
         rankCounts[currentTeam] = (byte)(data[pos++]&0xff);
         savedState       = readInt(data, pos);pos+=4;
         cellCount         = readInt(data, pos);pos+=4;
         boardHeight      = readInt(data, pos);pos+=4;
         maxRows      = readInt(data, pos);pos+=4;

         for (int r=0;r<3;r++) {
            System.arraycopy(data, pos, groupFixtures[r], 0, 32);
            pos+=32;
         }
         for (int r=0;r<32;r++) {
            for (int c=0;c<6;c++) {
               // Each short takes four bytes. The cast back to short restores negative values, so
               // -3 written as 0xFFFFFFFD reads back as -3.
               matchStats[r][c] = (short)(readInt(data, pos)&0xffff);
               pos+=4;
            }
         }

         currentRow     = (byte)(data[pos++]&0xff);
         flagN    = (byte)(data[pos++]&0xff);
         bitLimit= readInt(data, pos);pos+=4;

         // flags2 and keyStates hold 24 + 11 = 35 bracket entries each, the count
         // drawKnockoutBracket indexes up to.
         System.arraycopy(data, pos, flags2, 0, 24+11);
         pos+=24+11;
         System.arraycopy(data, pos, keyStates, 0, 24+11);
         pos+=24+11;
         System.arraycopy(data, pos, boardCells, 0, 16);
         pos+=16;
         // 96 = 3 rows of 32, matching the rowIndex * 32 indexing in drawFixtures.
         System.arraycopy(data, pos, cellValues, 0, 96);
         pos+=96;
         System.arraycopy(data, pos, permutationB, 0, 16);
         pos+=16;
         System.arraycopy(data, pos, boardAlt, 0, 16);
         pos+=16;
         difficulty = data[pos++]&0xff;
         // sortByRank does not move pos, so the two camera bytes still follow difficulty in the
         // record.
         sortByRank();

         // These bytes are not masked, so they keep their sign.
         GameCanvas.cameraMode = data[pos++];
         GameCanvas.cameraLimitIndex = data[pos++];

      } catch (Exception e) {
      }
      if(rs!=null) {
         try {
            rs.closeRecordStore();
         } catch (Exception e) {}
         // Returns 1 whenever the store could be opened, even if reading stopped early inside the
         // try. Fields read before that point keep their new values.
         return 1;
      }

      return 0;
   }

   /**
   saveGameData() will save complete game data to record store.
    */
   public static void saveGameData() {

      RecordStore rs = null;

      System.gc();
      // Record layout: 7 single bytes, 4 ints, 3 x 32 fixture bytes, 32 x 6 stats stored as ints,
      // 2 bytes, 1 int, then 35 + 35 + 16 + 96 + 16 + 16 array bytes and 3 trailing bytes. That
      // fills 1110 of the 1524 bytes, and the rest stays zero.
      byte[] data = new byte[1524];

      // first delete recordstore if present....
         try {
          // Deleting first leaves exactly one record after addRecord, the one loadGameData reads.
          RecordStore.deleteRecordStore("FIFAWC06StrEFIGS");
         } catch (Exception e) {
         }

          try {
           int pos=0;
               data[pos++]=(byte)settingA;
               data[pos++]=(byte)difficulty2;
               data[pos++]=(byte)vibration;
               data[pos++]=soundSfx;
               data[pos++]=artStyle;
               data[pos++]=(byte)currentTeam;
               data[pos++]=rankCounts[currentTeam];
               writeInt(data, pos, savedState);pos+=4;
               writeInt(data, pos, cellCount);pos+=4;
               writeInt(data, pos, boardHeight);pos+=4;
               writeInt(data, pos, maxRows);pos+=4;

              for (int r=0;r<3;r++) {
                 System.arraycopy(groupFixtures[r], 0, data, pos, 32);
                 pos+=32;
              }
              for (int r=0;r<32;r++) {
                 for (int c=0;c<6;c++) {
                    writeInt(data, pos, matchStats[r][c]);
                    pos+=4;
                 }
              }
              data[pos++]=currentRow;
              data[pos++]=flagN;
              writeInt(data, pos, bitLimit);pos+=4;
              System.arraycopy(flags2, 0, data, pos, 24+11);
              pos+=24+11;
              System.arraycopy(keyStates, 0, data, pos, 24+11);
              pos+=24+11;
              System.arraycopy(boardCells, 0, data, pos, 16);
              pos+=16;
              System.arraycopy(cellValues, 0, data, pos, 96);
              pos+=96;
              System.arraycopy(permutationB, 0, data, pos, 16);
              pos+=16;
              System.arraycopy(boardAlt, 0, data, pos, 16);
              pos+=16;
              data[pos++]=(byte)difficulty;
              data[pos++]=(byte)GameCanvas.cameraMode;
              data[pos++]=(byte)GameCanvas.cameraLimitIndex;
          } catch (Exception e) { }

          try {
              rs = RecordStore.openRecordStore("FIFAWC06StrEFIGS", true);
              rs.addRecord(data,0,1524);

          } catch (Exception e) { }
          if(rs!=null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) { }
          }
    }

    public static byte[] loadResourceBytes(int resourceIndex) {
        byte[] resource = null;
        System.gc();
        // Only index 0 loads anything; any other index returns null.
        if (resourceIndex == 0) {
            resource = GameCanvas.loadBytes("/international", 14148);
        }
        return resource;
    }
}
