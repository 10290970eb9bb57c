/*
 * Stores objects as JSON text files, one file per row, in a directory derived from the servlet
 * context, and reads them back with equality filters. The rows of a class live in files named
 * "<binary class name>_<id>.txt". insert scans those files to pick the next id. select
 * deserializes each file with Jackson and matches public fields by reflection. delete renames or
 * removes the file for the bean's id. Every query lists and parses all files of the table, and the
 * id that counts is the one in the file name. The static text helpers at the end do line-based
 * UTF-8 file I/O.
 */
package jp.co.ralletia.amm.dao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.wicket.protocol.http.WebApplication;

/**
 * テキスト保存型データベース
 * 空気を読まない荒削りな実装、パフォーマンスは最悪
 *
 */
public class TextDao {
	/**
	 * Demo run: it inserts two rows, queries with and without col2, then lists all rows in reverse
	 * and logically deletes every row after the first six printed. File.listFiles gives no order,
	 * so which rows are deleted depends on the file system.
	 */
	public static void main(String[] args){
		TextDao dao = new TextDao("C:\\tmp\\textdb");
		TextDBAccSampleDto insertdto1 = new TextDBAccSampleDto(10,"aiueo");
		int insertId1 = dao.insert(insertdto1);
		System.out.println(insertdto1.toString() + "を[" + insertId1 + "]として保存しました。");
		TextDBAccSampleDto insertdto2 = new TextDBAccSampleDto(10,"あいうえお");
		int insertId2 = dao.insert(insertdto2);
		System.out.println(insertdto2.toString() + "を[" + insertId2 + "]として保存しました。");
		
		TextDBAccSampleDto condA = new TextDBAccSampleDto();
		condA.col1 = 10;
		List<TextDBAccSampleDto> resultsA = dao.select(condA, TextDBAccSampleDto.class);
		System.out.println(condA.toString() + " を条件として検索を実行。");
		for(TextDBAccSampleDto dto : resultsA){
			System.out.println(">" + dto.toString());
		}
		TextDBAccSampleDto condB = new TextDBAccSampleDto();
		condB.col1 = 10;
		condB.col2 = "あいうえお";
		List<TextDBAccSampleDto> resultsB = dao.select(condB, TextDBAccSampleDto.class);
		System.out.println(condB.toString() + " を条件として検索を実行。");
		for(TextDBAccSampleDto dto : resultsB){
			System.out.println(">" + dto.toString());
		}
		
		List<TextDBAccSampleDto> resultsAll = dao.select(TextDBAccSampleDto.class);
		int i = 0;
		Collections.reverse(resultsAll);
		for(TextDBAccSampleDto dto : resultsAll){
			System.out.println(dto.toString());
			if(i>5){
				System.out.println(dto.id + " を削除します。");
				dao.delete(dto);
			}
			i++;
		}
	}
	/**
	 * Jackson fills the public fields and needs the no-arg constructor to read rows back. Its
	 * table name is the binary class name, so a row file looks like
	 * "jp.co.ralletia.amm.dao.TextDao$TextDBAccSampleDto_0.txt".
	 */
	private static class TextDBAccSampleDto {
		public int id;
		public int col1;
		public String col2;
		public TextDBAccSampleDto(){};
		public TextDBAccSampleDto(int col1, String col2){
			this.col1 = col1;
			this.col2 = col2;
		}
		@Override
		public String toString() {
			return "TextDBAccSampleBean [id=" + id + ", col1=" + col1 + ", col2=" + col2 + "]";
		}
	}
	
	private File dbroot;
	
	/**
	 * Needs a Wicket application bound to the calling thread, because getDbPath reads its servlet
	 * context. The mkdirs here is a second guard, since getDbPath already creates the directory.
	 */
	public TextDao(String dbname){
		this.dbroot = new File(TextDao.getDbPath(dbname));
		if (!this.dbroot.exists()) {
			this.dbroot.mkdirs();
		}
	}
	
	// インスタンス生成時に使用するテーブル名、ファイルパス取得
	private static String getDbPath(String dbname) {
		ServletContext servletContext = WebApplication.get().getServletContext();
		// Goes two levels up from the webapp's real path, so the data sits outside the deployed
		// application folder. For a real path like <base>/webapps/app, the directory becomes
		// <base>/dbname.
		File tomcatInstance = new File(servletContext.getRealPath("")).getParentFile().getParentFile();
		// The marker file dbname.txt is created only so the directory exists, and the method
		// returns its parent, which is that directory.
		File file = new File(new File(tomcatInstance, dbname), dbname + ".txt");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				boolean result = file.createNewFile();
				if (result == false) {
					throw new RuntimeException("ファイルの作成に失敗：" + file.getAbsolutePath());
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return file.getParent();
	}
	
	/**
	 * beanをJSONにして新しいIDのファイルに保存し、そのIDを返す
	 */
	public int insert(Object bean){
		String tablename = bean.getClass().getName();
		// Starting at -1 makes the first id 0 on an empty table. With files _0.txt and _3.txt the
		// loop ends at 3 and the new row gets id 4. Logically deleted files end in .del and are
		// not listed, so the highest id can be handed out again after its row is deleted.
		int maxId = -1;
		// 既存のファイルからIDの最大をとる
		File[] existfiles = getDbFiles(tablename);
		for(File file : existfiles){
			int id = toId(file.getName(), tablename);
			maxId = Math.max(maxId, id);
		}
		// インクリメント
		int insertId = maxId + 1;
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// Jackson serializes the public fields, including any id the bean already carries, but
			// select replaces that id with the one from the file name.
			String json = objectMapper.writeValueAsString(bean);
			File f = toFile(bean.getClass(), insertId);
			// writeText splits the JSON on the line separator and writes it as UTF-8, replacing
			// any file of the same name.
			writeText(f.getAbsolutePath(), json);
			return insertId;
		} catch (JsonProcessingException e){
			throw new RuntimeException(e);
		}
	}

	// 全件取得
	public <T> List<T> select(Class<T> clz){
		// A null condition skips filtering, so every row of the class is returned.
		return select(null, clz);
	}
	
	/**
	 * ORのような条件はとれない
	 * LIKEなんてもってのほか。
	 */
	public <T> List<T> select(T cond, Class<T> clz){
		List<Field> cndFields = new ArrayList<Field>();
		// getFields returns only public fields, inherited ones included, so private fields never
		// act as conditions.
		for(Field f : clz.getFields()){
			// 条件に "id" は指定できない
			if(!f.getName().equals("id")){
				cndFields.add(f);
			}
		}
		String tablename = clz.getName();
		File[] existfiles = getDbFiles(tablename);
		
		List<T> result = new ArrayList<T>();
		for(File file : existfiles){
			String text = readTextAsString(file.getAbsolutePath());
			ObjectMapper mapper = new ObjectMapper();
			T bean;
			try {
				bean = mapper.readValue(text, clz);
			} catch (JsonProcessingException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			boolean isMatch = true;
			if(cond != null){
				for(Field cndField : cndFields){
					Object cndValue, targetValue;
					try {
						cndValue = cndField.get(cond);
						targetValue = cndField.get(bean);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					
					// Reference fields left null are wildcards. Primitive fields are boxed and
					// never null, so an int field in cond always filters, even when it is 0. With
					// rows (10,"aiueo") and (10,"あいうえお"), a cond with col1=10 returns both, and
					// adding col2="あいうえお" returns one.
					if(cndValue == null){
						// Field値が無視条件
					}else{
						// ANDのみ
						if(! cndValue.equals(targetValue)){
							isMatch = false; 
							break;
						}
					}
				}
			}

			if(isMatch){
				try {
					// 返却用のオブジェクトにファイル名から取得したIDを割り当て
					Field f = clz.getField("id");
					// The id stored inside the JSON is overwritten with the number parsed from the
					// file name.
					f.set(bean, toId(file.getName(), tablename));
				} catch (NoSuchFieldException e){
					// id項目が存在しないBeanはIDを割り当てない
				} catch (Exception e) {
					throw new RuntimeException(e);
				} 
				result.add(bean);
			}
		}
		return result;
	}
	
	/**
	 * 論理削除
	 * 
	 * @param bean
	 */
	public void delete(Object bean){
		delete(bean, true);
	}
	
	/**
	 * logicalがtrueならファイル名変更、falseならファイル削除
	 * 
	 * @param bean
	 * @param logical
	 */
	private void delete(Object bean, boolean logical){
		int id;
		try {
			// Only a public int id field works, and its value picks the file. The bean must
			// therefore come from select or carry the id that insert returned.
			Field f = bean.getClass().getField("id");
			id = f.getInt(bean);
		} catch (NoSuchFieldException e){
			throw new RuntimeException("フィールド[id]がないbeanは削除できません。", e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		File file = toFile(bean.getClass(), id);
		if(logical){
			// 論理削除
			File dest = getDelFile(file);
			// The renamed file no longer ends in .txt, so select and insert stop seeing it.
			file.renameTo(dest);
		}else{
			// 物理削除
			file.delete();
		}
	}
	
	/**
	 * 既に同名の削除ファイルがある場合は .del を重ねた名前を返す
	 * @param src
	 * @return
	 */
	private File getDelFile(File src){
		// Repeated deletes of a reused id stack suffixes: if X_3.txt.del already exists, the
		// result is X_3.txt.del.del.
		File delFile = new File(src.getAbsolutePath() + ".del");
		if(delFile.exists()){
			return getDelFile(delFile);
		}
		return delFile;
	}
	
	private File toFile(Class<? extends Object> clz, int id){
		String tablename = clz.getName();
		String filename = dbroot.getAbsolutePath() + File.separatorChar + tablename + "_" + id + ".txt";
		return new File(filename);
	}
	
	// "C:\\tmp\\textdb\\jp.co.ralletia.amm.dao.TextDBAccSampleDto_1.txt"
	private int toId(String filename, String tablename){
		// Assumes the name starts with tablename followed by "_". If the part before .txt is not a
		// number, a RuntimeException is thrown.
		String tmp = filename;
		// "jp.co.ralletia.amm.dao.TextDBAccSampleDto_1.txt"
		tmp = tmp.substring(tablename.length());
		// "_1.txt"
		tmp = tmp.substring(1);
		// "1"
		tmp = tmp.substring(0, tmp.lastIndexOf(".txt"));
		try {
			int id = Integer.parseInt(tmp);
			return id;
		}catch(NumberFormatException e){
			throw new RuntimeException(e);
		}
	}

	private File[] getDbFiles(final String tablename) {
		File[] existfiles = dbroot.listFiles(new FileFilter(){
			@Override
			public boolean accept(File f) {
				// Both the table prefix with "_" and the .txt ending are required, so .del files
				// are skipped.
				if(f.getName().startsWith(tablename + "_")
					&& f.getName().endsWith(".txt")){
					return true;
				}else{
					return false;
				}
			}
		});
		return existfiles;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////
	public static final String FILE_SEPARATOR =  File.separator;
	public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );

	//定数 文字コード
	private static final String DEFAULT_ENC = "UTF-8";

	/**
	 * Writes each element as a line ending in the platform line break and replaces existing
	 * content. The streams are closed in finally even when writing fails.
	 */
	public static void writeText(
			String filepath,
			String charsetName,
			List<String> text){
		File f = new File(filepath);
		OutputStream outputStream = null;
		Writer writer = null;
		BufferedWriter bufferedWriter = null;
		try {
			outputStream = new FileOutputStream(f);
			writer = new OutputStreamWriter(outputStream, charsetName);
			bufferedWriter = new BufferedWriter(writer);
			for (String line : text) {
				bufferedWriter.write(line);
				bufferedWriter.newLine();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (bufferedWriter != null) { bufferedWriter.close(); }
				if (writer != null) { writer.close(); }
				if (outputStream != null) { outputStream.close(); }
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public static void writeText(String filepath, String charsetName, String text){
		// String.split takes a regex and drops trailing empty strings, so a final line break in
		// text does not become an empty last line.
		String[] array = text.split(LINE_SEPARATOR);
		List<String> list = Arrays.asList(array);
		writeText(filepath, charsetName, list);
	}
	
	public static void writeText(String filepath, List<String> string){
		writeText(filepath, DEFAULT_ENC, string);
	}

	public static void writeText(String filepath, String string){
		writeText(filepath, DEFAULT_ENC, string);
	}

	public static String readTextAsString(String filepath, String charsetName){
		StringBuilder sb = new StringBuilder();
		List<String> lines = readText(filepath, charsetName);
		for (String line : lines) {
			// Every line, the last one included, gets a trailing separator, so a file with lines
			// "a" and "b" yields "a<sep>b<sep>".
			sb.append(line).append(LINE_SEPARATOR);
		}
		return sb.toString();
	}
	
	public static String readTextAsString(String filepath){
		return readTextAsString(filepath, DEFAULT_ENC);
	}

	public static List<String> readText(String filepath, String charsetName){
		// A missing file raises a RuntimeException that carries its absolute path.
		if (!new File(filepath).exists()){
			throw new RuntimeException("ファイルが見つかりません。 [" + new File(filepath).getAbsolutePath() + "]");
		}
		List<String> result = new ArrayList<String>();
		FileInputStream inputStream = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		try {
			inputStream = new FileInputStream(filepath);
			reader = new InputStreamReader(inputStream, Charset.forName(charsetName));
			bufferedReader = new BufferedReader(reader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				result.add(line);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (bufferedReader != null) { bufferedReader.close(); }
				if (reader != null) { reader.close(); }
				if (inputStream != null) { inputStream.close(); }
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return result;
	}
	
}
